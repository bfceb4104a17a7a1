/*
 * Logs in as dave, opens MainActivity with auto-login on and goes to My Account through the
 * drawer, then checks what the screen shows and each editor: name, email, password and address. A
 * save goes through the editor and is checked in the student LiveData, on screen and, where the
 * test refetches, in a fresh load; validation and cancel are checked without saving. Tests that
 * change the server's data put the original back in a finally block and wait for that save's
 * toast, so the next test starts from DAVE_SCREEN and DAVE_ADDRESS.
 */
package ca.zalnobex.onestoryaday

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import ca.zalnobex.onestoryaday.data.network.entity.Student
import ca.zalnobex.onestoryaday.ui.main.MainActivity
import ca.zalnobex.onestoryaday.util.getAllCountries
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyAccountTest {

    @Before
    fun setUp() {
        resetApplicationSingleton()
        LmsStandIn.ensureRunning()
    }

    /**
     * This is the ApplicationSingleton, looked up on each use so it follows setUp's reset.
     */
    private val app get() = ApplicationSingleton.getInstance(RuntimeEnvironment.getApplication())

    private fun loggedInMainController(): ActivityController<MainActivity> {
        logIn("dave", "dave-pass-1")
        app.sessionLogger.setAutoLogin(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun loggedInMain() = loggedInMainController().get()

    private fun myAccount() = loggedInMain().toMyAccount()

    /**
     * apply returns the activity, so a call can be chained onto it.
     */
    private fun MainActivity.toMyAccount() = apply {
        findViewById<NavigationView>(R.id.main_navigation_view).menu.performIdentifierAction(R.id.my_account_nav_item, 0)
        idleUntil { findViewById<View>(R.id.my_account_details_name) != null }
    }

    /**
     * The order is title, name, email, address, the same as DAVE_SCREEN.
     */
    private fun MainActivity.shown() = listOf(supportActionBar!!.title.toString()) +
        listOf(R.id.my_account_details_name, R.id.my_account_details_email, R.id.my_account_details_address)
            .map { findViewById<TextView>(it).text.toString() }

    private fun MainActivity.field(id: Int) = findViewById<TextInputLayout>(id)
    private val MainActivity.save get() = findViewById<View>(R.id.my_account_editor_save_button)

    private fun MainActivity.open(row: Int, fields: IntArray) {
        findViewById<View>(row).performClick()
        // The editor arrives through navigation, so the test waits for its first field before
        // checking the destination.
        idleUntil { findViewById<View>(fields[0]) != null }
        assertEquals(R.id.my_account_editor_fragment, navDestination())
    }

    private fun MainActivity.navDestination() =
        androidx.navigation.Navigation.findNavController(this, R.id.main_fragment).currentDestination?.id

    private fun MainActivity.texts(fields: IntArray) = fields.map { field(it).editText!!.text.toString() }

    private fun MainActivity.type(vararg entries: Pair<Int, String>) {
        entries.forEach { (id, text) -> field(id).editText!!.setText(text) }
        // Idling the main looper after the text changes lets validation run before errors or Save
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The errors the fields show, in order; Save is enabled exactly when none shows. */
    private fun MainActivity.expect(fields: IntArray, vararg errors: String?) {
        assertEquals(errors.toList(), fields.map { field(it).error?.toString() })
        assertEquals(errors.all { it == null }, save.isEnabled)
    }

    private fun MainActivity.backOnMyAccount() =
        idleUntil { navDestination() == R.id.my_account_nav_item && findViewById<View>(R.id.my_account_details_name) != null }

    private fun MainActivity.cancel() {
        findViewById<View>(R.id.my_account_editor_cancel_button).performClick()
        backOnMyAccount()
    }

    private fun awaitToast(action: () -> Unit): String? {
        // Counting toasts first means a toast from an earlier step is not taken for this action's
        // answer.
        val count = ShadowToast.shownToastCount()
        action()
        idleUntil { ShadowToast.shownToastCount() > count }
        // Null if no toast has been shown at all.
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * A refused save still returns to My Account, as
     * saveRefusedByTheServerShowsItsMessageAndKeepsTheOldValue relies on this helper too.
     */
    private fun MainActivity.saveAndAwaitToast() = awaitToast { save.performClick() }.also { backOnMyAccount() }

    /** The student as the stand-in now has it, loaded again by the app. */
    private fun refetch(): Student {
        // A blank Student is set first, so the wait below ends only once buildStudent has filled
        // in enrollments again.
        app.student.value = Student()
        app.repository.buildStudent()
        idleUntil { app.student.value?.enrollments != null }
        return app.student.value!!
    }

    /**
     * Takes a six-item list in the same field order as ADDRESS, v[0] to v[5].
     */
    private fun address(v: List<String>) = Student.Address(v[0], v[1], v[2], v[3], v[4], v[5])

    @Test
    fun studentLiveDataEmitsWhenABindablePropertyIsSetAndWhenTheValueIsReplaced() {
        val main = loggedInMain()
        val seen = mutableListOf<Student>()
        app.student.observe(main) { seen += it }
        // Observing an active owner delivers the current value at once, so that delivery is
        // cleared before the changes under test.
        seen.clear()
        val old = app.student.value!!
        old.email = "changed@example.com"
        val fresh = Student()
        app.student.value = fresh
        old.username = "no longer held"
        fresh.username = "held"
        // The email change on old gives one emission and replacing the value another; after that
        // only changes to fresh emit, so "no longer held" adds nothing.
        assertEquals(listOf(old, fresh, fresh), seen)
    }

    @Test
    fun myAccountShowsTheUsernameAsTitleAndTheNameEmailAndAddressFromTheServer() {
        assertEquals(DAVE_SCREEN, myAccount().shown())
    }

    @Test
    fun editNameStartsFromTheStudentAndSaveKeepsTheNewNameEverywhere() {
        val main = myAccount()
        try {
            main.open(R.id.my_account_details_name_linearlayout, NAME)
            // The editor starts from the student's current name, Dave Editor.
            assertEquals(listOf("Dave", "Editor"), main.texts(NAME))
            main.type(NAME[0] to "Davey", NAME[1] to "Writer")
            assertTrue(main.save.isEnabled)
            assertEquals("Updated name", main.saveAndAwaitToast())
            assertEquals(Student.Name("Davey", "Writer"), app.student.value!!.name)
            assertEquals("Davey Writer", main.shown()[1])
            assertEquals(Student.Name("Davey", "Writer"), refetch().name)
        } finally {
            // Puts dave's name back and waits for its toast before the next test.
            awaitToast { app.repository.saveName(Student.Name("Dave", "Editor")) }
        }
    }

    @Test
    fun editEmailWithConfirmationSavesAndTheNewEmailLogsIn() {
        val main = myAccount()
        val email = "dave.editor@example.com"
        try {
            main.open(R.id.my_account_details_email_linearlayout, EMAIL)
            assertEquals(listOf("dave@example.com", "dave@example.com"), main.texts(EMAIL))
            main.type(EMAIL[0] to email, EMAIL[1] to email)
            assertTrue(main.save.isEnabled)
            assertEquals("Updated email", main.saveAndAwaitToast())
            assertEquals(email, app.student.value!!.email)
            assertEquals(email, main.shown()[2])
            // Logging in with the new email and the old password works, and the reloaded student
            // keeps the new email.
            logIn(email, "dave-pass-1")
            assertEquals(email, app.student.value!!.email)
        } finally {
            awaitToast { app.repository.saveEmail("dave@example.com") }
        }
    }

    @Test
    fun changePasswordWithConfirmationMakesItTheOneTheNextLoginNeeds() {
        val main = myAccount()
        try {
            main.open(R.id.my_account_details_change_password_button, PASSWORD)
            // Password fields start empty, unlike the other editors.
            assertEquals(listOf("", ""), main.texts(PASSWORD))
            main.type(PASSWORD[0] to "dave-pass-2", PASSWORD[1] to "dave-pass-2")
            assertTrue(main.save.isEnabled)
            assertEquals("Updated password", main.saveAndAwaitToast())
            // After the change the old password is refused with the server's message.
            assertEquals("The password you entered for the username dave is incorrect.", logIn("dave", "dave-pass-1", succeeds = false).snackbarText())
            logIn("dave", "dave-pass-2")
        } finally {
            awaitToast { app.repository.savePassword("dave-pass-1") }
        }
    }

    @Test
    fun editAddressSuggestsAllCountriesAndSaveKeepsTheNewAddressEverywhere() {
        val main = myAccount()
        val new = listOf("2 Elm Street", "Suite 3", "Halifax", "Nova Scotia", "B3H 1A1", "Mexico")
        try {
            main.open(R.id.my_account_details_address_linearlayout, ADDRESS)
            assertEquals(DAVE_ADDRESS, main.texts(ADDRESS))
            val suggestions = (main.field(ADDRESS[5]).editText as AutoCompleteTextView).adapter
            // The country field suggests exactly getAllCountries(), in the same order.
            assertEquals(getAllCountries(), (0 until suggestions.count).map { suggestions.getItem(it) })
            // zip pairs each ADDRESS field with its new value; the array is spread into type's
            // vararg.
            main.type(*ADDRESS.zip(new).toTypedArray())
            assertTrue(main.save.isEnabled)
            assertEquals("Updated address", main.saveAndAwaitToast())
            assertEquals(address(new), app.student.value!!.address)
            // The address is shown as street, extended line, "locality, region postal code" and
            // country, one per line.
            assertEquals("2 Elm Street\nSuite 3\nHalifax, Nova Scotia B3H 1A1\nMexico", main.shown()[3])
            assertEquals(address(new), refetch().address)
        } finally {
            awaitToast { app.repository.saveAddress(address(DAVE_ADDRESS)) }
        }
    }

    @Test
    fun anEditorRecreatedWithItsScreenIsShownOnceAndSavesWhatItShows() {
        val controller = loggedInMainController()
        controller.get().toMyAccount().open(R.id.my_account_details_name_linearlayout, NAME)
        controller.get().type(NAME[0] to "Davey")
        val main = controller.recreate().get()
        // The recreated editor has to be awaited before its fields can be read.
        idleUntil { main.findViewById<View>(NAME[0]) != null }
        try {
            assertEquals(1, main.findViewById<ViewGroup>(R.id.my_account_editor_frame_layout).childCount)
            assertEquals(listOf("Davey", "Editor"), main.texts(NAME))
            assertEquals("Updated name", main.saveAndAwaitToast())
            // Only the given name was typed before the recreation, so the save keeps the family
            // name: Davey Editor.
            assertEquals(Student.Name("Davey", "Editor"), app.student.value!!.name)
        } finally {
            awaitToast { app.repository.saveName(Student.Name("Dave", "Editor")) }
        }
    }

    @Test
    fun cancelGoesBackWithoutSaving() {
        val main = myAccount()
        main.open(R.id.my_account_details_name_linearlayout, NAME)
        main.type(NAME[0] to "Nobody")
        main.cancel()
        // Cancel leaves the student and the screen as the server had them.
        assertEquals(Student.Name("Dave", "Editor"), app.student.value!!.name)
        assertEquals(DAVE_SCREEN, main.shown())
    }

    @Test
    fun saveRefusedByTheServerShowsItsMessageAndKeepsTheOldValue() {
        val main = myAccount()
        try {
            main.open(R.id.my_account_details_email_linearlayout, EMAIL)
            main.type(EMAIL[0] to "alice@example.com", EMAIL[1] to "alice@example.com")
            // Alice's email is taken, so the save is refused and the toast shows the server's
            // message.
            assertEquals("Email address already in use.", main.saveAndAwaitToast())
            // A fresh load still has dave's email, so a refused save changes nothing on the
            // server.
            assertEquals("dave@example.com", refetch().email)
        } finally {
            awaitToast { app.repository.saveEmail("dave@example.com") }
        }
    }

    @Test
    fun emptyNamesAndAnUnknownCountryShowTheFieldsErrorAndDisableSave() {
        val main = myAccount()
        main.open(R.id.my_account_details_name_linearlayout, NAME)
        main.type(NAME[0] to "")
        main.expect(NAME, "Please enter a valid first name", null)
        main.type(NAME[0] to "Dave", NAME[1] to "")
        main.expect(NAME, null, "Please enter a valid last name")
        main.cancel()
        main.open(R.id.my_account_details_address_linearlayout, ADDRESS)
        main.type(ADDRESS[5] to "Atlantis")
        main.expect(ADDRESS, null, null, null, null, null, "Please enter a valid country")
        main.type(ADDRESS[5] to "Canada", ADDRESS[0] to "", ADDRESS[4] to "")
        // With a known country no error remains, even with street and postal code empty: those
        // fields may be left blank.
        main.expect(ADDRESS, null, null, null, null, null, null)
    }

    @Test
    fun badEmailEmptyPasswordAndMismatchedConfirmationsShowTheirErrorsAndDisableSave() {
        val main = myAccount()
        main.open(R.id.my_account_details_email_linearlayout, EMAIL)
        main.type(EMAIL[0] to "dave@")
        // "dave@" is refused as an email before the confirmation is checked.
        main.expect(EMAIL, "Please enter a valid email", null)
        main.type(EMAIL[0] to "dave2@example.com")
        main.expect(EMAIL, null, "The confirmation does not match")
        main.type(EMAIL[1] to "dave2@example.com")
        main.expect(EMAIL, null, null)
        main.cancel()
        main.open(R.id.my_account_details_change_password_button, PASSWORD)
        // The password editor shows its error as soon as it opens, because its fields start empty.
        main.expect(PASSWORD, "Please enter a valid password", null)
        main.type(PASSWORD[0] to "secret")
        // A valid password still keeps Save disabled until the confirmation matches.
        main.expect(PASSWORD, null, "The confirmation does not match")
        main.type(PASSWORD[1] to "secret")
        main.expect(PASSWORD, null, null)
    }

    /**
     * The id arrays give field order for texts, type and expect; DAVE_ADDRESS and DAVE_SCREEN are
     * what the server holds at the start and what each finally block puts back.
     */
    companion object {
        private val NAME = intArrayOf(R.id.edit_name_given_textinputlayout, R.id.edit_name_family_textinputlayout)
        private val EMAIL = intArrayOf(R.id.edit_email_textinputlayout, R.id.edit_email_confirmation_textinputlayout)
        private val PASSWORD = intArrayOf(R.id.edit_password_textinputlayout, R.id.edit_password_confirmation_textinputlayout)
        private val ADDRESS = intArrayOf(
            R.id.edit_address_street_textinputlayout, R.id.edit_address_extended_textinputlayout,
            R.id.edit_address_locality_textinputlayout, R.id.edit_address_region_textinputlayout,
            R.id.edit_address_postal_code_textinputlayout, R.id.edit_address_country_textinputlayout
        )
        private val DAVE_ADDRESS = listOf("1 Pine Court", "Unit 7", "Ottawa", "Ontario", "K1P 5G3", "Canada")
        private val DAVE_SCREEN = listOf(
            "dave", "Dave Editor", "dave@example.com", "1 Pine Court\nUnit 7\nOttawa, Ontario K1P 5G3\nCanada"
        )
    }
}
