/*
 * Checks MainActivity's window: the drawer's destinations and external links, the toolbar's
 * navigation icon on top-level and inner screens, and the auto-login bottom sheet's yes and no
 * answers. It also checks LoginRegisterActivity's register form, which enables Register only when
 * every field is valid, and that coming back to it shows each field once. Each test starts from
 * resetApplicationSingleton; auto-login is switched on where the sheet should not come up.
 */
package ca.zalnobex.onestoryaday

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import ca.zalnobex.onestoryaday.ui.home.HomeFragmentDirections
import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import ca.zalnobex.onestoryaday.ui.login.RegisterFragment
import ca.zalnobex.onestoryaday.ui.main.AutoLoginDialog
import ca.zalnobex.onestoryaday.ui.main.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainWindowTest {

    /**
     * A getter, so it reads the singleton again after setUp's reset.
     */
    private val sessionLogger get() = ApplicationSingleton.getInstance(RuntimeEnvironment.getApplication()).sessionLogger

    @Before
    fun setUp() = resetApplicationSingleton()

    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.destination() = findNavController(R.id.main_fragment).currentDestination?.id

    private fun MainActivity.autoLoginSheet() = supportFragmentManager.findFragmentByTag(AutoLoginDialog.TAG) as AutoLoginDialog?

    private fun MainActivity.answerAutoLogin(buttonId: Int) {
        idleUntil { autoLoginSheet() != null }
        val sheet = autoLoginSheet()!!
        assertTrue(sheet.dialog is BottomSheetDialog && sheet.dialog!!.isShowing)
        sheet.dialog!!.findViewById<Button>(buttonId).performClick()
        idleUntil { autoLoginSheet() == null }
        assertNull(autoLoginSheet())
    }

    @Test
    fun drawerReachesEachDestination() {
        sessionLogger.setAutoLogin(true)
        val main = openMain()
        val menu = main.findViewById<NavigationView>(R.id.main_navigation_view).menu
        // Each pick is followed by a short wait for the navigation or started activity to settle.
        fun pick(itemId: Int) = menu.performIdentifierAction(itemId, 0).also { idleUntil(200) { false } }

        pick(R.id.my_account_nav_item)
        assertEquals(R.id.my_account_nav_item, main.destination())
        pick(R.id.home_nav_item)
        assertEquals(R.id.home_nav_item, main.destination())
        // FAQ and Contact Us open pages on the same host with ACTION_VIEW instead of navigating;
        // taking each intent removes it, so each loop pass checks its own.
        for ((itemId, page) in listOf(R.id.faq_nav_item to "faq", R.id.contact_us_nav_item to "contact-us")) {
            pick(itemId)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(Uri.parse("https://app-host.example/$page"), intent.data)
        }
    }

    @Test
    fun toolbarShowsTheDrawerOnTopLevelAndUpElsewhere() {
        sessionLogger.setAutoLogin(true)
        val main = openMain()
        val toolbar = main.findViewById<Toolbar>(R.id.main_toolbar)
        // On the top-level home screen the toolbar icon opens the drawer.
        assertEquals("Open navigation drawer", toolbar.navigationContentDescription)

        main.findNavController(R.id.main_fragment).navigate(HomeFragmentDirections.actionOpenProgram(1))
        idleUntil(200) { false }
        // On the program screen it becomes Up, and going up returns true and lands on home.
        assertEquals("Navigate up", toolbar.navigationContentDescription)
        assertTrue(main.onSupportNavigateUp())
        assertEquals(R.id.home_nav_item, main.destination())
    }

    @Test
    fun autoLoginPromptYesStoresItAndTheNextStartValidatesTheToken() {
        LmsStandIn.ensureRunning()
        // Logging in stores a token, which makes MainActivity ask about auto-login.
        logIn("alice", "alice-pass-1")
        openMain().answerAutoLogin(R.id.auto_login_positive_button)
        assertTrue(sessionLogger.isAutoLogin())

        val next = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        // Answering yes means the next login screen opens MainActivity by itself once the token is
        // checked.
        idleUntil { shadowOf(next).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(next).nextStartedActivity.component?.className)
    }

    @Test
    fun autoLoginPromptNoStoresOffAndAsksAgainNextTime() {
        // A token alone, with auto-login off, is enough for the sheet to come up.
        sessionLogger.setToken("some-token")
        openMain().answerAutoLogin(R.id.auto_login_negative_button)
        assertFalse(sessionLogger.isAutoLogin())
        idleUntil(200) { false }
        // Answering no stores off, and the next MainActivity asks again.
        openMain().answerAutoLogin(R.id.auto_login_negative_button)
    }

    @Test
    fun registerIsEnabledOnlyWhenEveryFieldIsValid() {
        val activity = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        // commitNow adds the register form at once, so its views exist for the lookups below.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.login_register_fragment_container_framelayout, RegisterFragment()).commitNow()
        idleUntil(200) { false }
        val register = activity.findViewById<Button>(R.id.register_button)
        // Each keystroke batch gets a short wait so validation has run before the button and
        // errors are checked.
        fun type(id: Int, text: String) = activity.fill(id, text).also { idleUntil(50) { false } }
        fun error(id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()
        assertFalse(register.isEnabled)

        type(R.id.register_username_textinputlayout, "newreader")
        type(R.id.edit_email_textinputlayout, "new@example.com")
        type(R.id.edit_email_confirmation_textinputlayout, "new@example.com")
        type(R.id.edit_password_textinputlayout, "secret-1")
        // Four valid fields are not enough; Register waits for the password confirmation too.
        assertFalse(register.isEnabled)
        type(R.id.edit_password_confirmation_textinputlayout, "secret-1")
        assertTrue(register.isEnabled)

        type(R.id.edit_password_confirmation_textinputlayout, "secret-2")
        assertFalse(register.isEnabled)
        // A mismatched confirmation disables Register and shows its error; typing the matching
        // value clears it.
        assertEquals("The confirmation does not match", error(R.id.edit_password_confirmation_textinputlayout))
        type(R.id.edit_password_confirmation_textinputlayout, "secret-1")
        assertNull(error(R.id.edit_password_confirmation_textinputlayout))

        type(R.id.edit_email_textinputlayout, "not-an-email")
        assertFalse(register.isEnabled)
        assertEquals("Please enter a valid email", error(R.id.edit_email_textinputlayout))
        type(R.id.edit_email_textinputlayout, "new@example.com")
        assertTrue(register.isEnabled)

        type(R.id.register_username_textinputlayout, "")
        assertFalse(register.isEnabled)
        // An emptied username disables Register with its own error, even though every other field
        // stays valid.
        assertEquals("Please enter a valid username", error(R.id.register_username_textinputlayout))
    }

    @Test
    fun registerFormComingBackShowsEachFieldOnce() {
        val activity = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.login_register_fragment_container_framelayout, RegisterFragment()).commitNow()
        activity.showForgotPasswordFragment()
        idleUntil(200) { false }
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil(200) { false }

        listOf(R.id.register_email_framelayout, R.id.register_password_framelayout).forEach {
            // After the forgot-password page and back, each frame must hold exactly one field
            // view, so restoring the form does not add a field twice.
            assertEquals(1, activity.findViewById<ViewGroup>(it).childCount)
        }
    }
}
