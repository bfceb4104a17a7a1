/*
 * Exercises the home list, the program screen, the language dialog, the repository and the
 * bookmark logger against the local database content the tests expect. Each test starts from
 * resetApplicationSingleton; the UI tests then log in through logIn, switch auto-login on and open
 * MainActivity. LiveData answers are read with await, which observes until a first value arrives,
 * and RecyclerView rows are read by forcing a measure and layout with no window. Several
 * expectations follow from the same data: membership 1 holds programs 1, 2 and 3, membership 2
 * holds 3 and 4, and only program 3 has language 1.
 */
package ca.zalnobex.onestoryaday

import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import ca.zalnobex.onestoryaday.data.local.database.entity.Program.ProgramDetails
import ca.zalnobex.onestoryaday.data.local.database.entity.Story.StoryDetails
import ca.zalnobex.onestoryaday.data.local.database.entity.Story.SubStoryDetails
import ca.zalnobex.onestoryaday.data.local.sharedpref.BookmarkLogger
import ca.zalnobex.onestoryaday.ui.home.HomeViewModel
import ca.zalnobex.onestoryaday.ui.home.LanguageChangeDialog
import ca.zalnobex.onestoryaday.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.android.controller.ActivityController
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class LocalContentTest {

    /**
     * These are getters, so each use looks the singleton up again and no test keeps an instance
     * from before setUp's reset in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val singleton get() = ApplicationSingleton.getInstance(app)
    private val repository get() = singleton.repository

    @Before
    fun setUp() = resetApplicationSingleton()

    /**
     * Returns the first value delivered, which may itself be null: got tells a delivered null
     * apart from no delivery. For example getProgramWithStories(99).await() returns null yet
     * passes the assertion, because a null was delivered.
     */
    private fun <T> LiveData<T>.await(): T? {
        var got = false
        var value: T? = null
        val observer = Observer<T> { got = true; value = it }
        observeForever(observer)
        idleUntil { got }
        // The observer is removed before returning, so the LiveData is not left observed by this
        // helper across later calls.
        removeObserver(observer)
        assertTrue("no value delivered", got)
        return value
    }

    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * The password is derived from the user name, so "alice" logs in with "alice-pass-1".
     * Auto-login is set before MainActivity opens; MainWindowTest shows that with a token and
     * auto-login off the activity asks with a bottom sheet instead.
     */
    private fun loginAndOpenHome(user: String): ActivityController<MainActivity> {
        LmsStandIn.ensureRunning()
        logIn(user, "$user-pass-1")
        singleton.sessionLogger.setAutoLogin(true)
        return openMain()
    }

    /**
     * Measuring to exactly 1000 by 2000 and laying out makes the RecyclerView bind its holders
     * without a window. findViewHolderForAdapterPosition gives null for any position that was not
     * laid out, so the !! fails if the rows do not fit in 2000 pixels.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun MainActivity.programRows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.program_recyclerview)
        // The list fills after the screen opens, so this waits until the adapter reports at least
        // one item before laying out.
        idleUntil { list.adapter!!.itemCount > 0 }
        return list.rows()
    }

    private fun View.title() = findViewById<TextView>(R.id.program_item_title_textview).text.toString()
    private fun MainActivity.languageButton() = findViewById<Button>(R.id.program_language_button)
    /**
     * Gives null when the nav controller hosted in main_fragment has no current destination.
     */
    private fun MainActivity.destination() = findNavController(R.id.main_fragment).currentDestination?.id

    @Test
    fun homeListsTheEnrolledProgramsOfTheLanguageWithCoversAndOverlay() {
        // Alice's enrollments are [1] (see LoginTest), and membership 1 holds programs 1, 2 and 3;
        // English keeps 1 and 2, since program 3 has language 1.
        val main = loginAndOpenHome("alice").get()
        val rows = main.programRows()
        assertEquals(listOf("The Little Lighthouse", "Winter Forest Tales"), rows.map { it.title() })
        // Program 2 is the unavailable one (isAvailable is false only for it), so only the second
        // row's overlay is visible.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE),
            rows.map { it.findViewById<View>(R.id.program_item_unavailable_textview).visibility })
        assertTrue(rows.all { it.findViewById<ImageView>(R.id.program_item_imageview).drawable != null })
        // Clicking the unavailable program must not navigate: the destination stays the home item.
        rows[1].performClick()
        assertEquals(R.id.home_nav_item, main.destination())
    }

    @Test
    fun homeRecreatedListsTheSameProgramsAndLetsTheOldScreenGo() {
        val controller = loginAndOpenHome("alice")
        controller.get().programRows()
        // A weak reference keeps the test itself from holding the first activity, so it can only
        // stay alive if something in the app still reaches it.
        val old = WeakReference(controller.get())
        val main = controller.recreate().get()
        assertEquals(listOf("The Little Lighthouse", "Winter Forest Tales"), main.programRows().map { it.title() })
        // System.gc is only a request, so several rounds with pauses give the collector its chance
        // before the reference is checked.
        repeat(5) { System.gc(); Thread.sleep(50) }
        assertNull(old.get())
    }

    @Test
    fun languageDialogMarksTheCurrentOneAndAChoiceRefiltersTheList() {
        val main = loginAndOpenHome("alice").get()
        main.programRows()
        assertEquals("English", main.languageButton().text.toString())
        main.languageButton().performClick()
        // The fragment in main_fragment hosts navigation; its primaryNavigationFragment is the
        // current destination, and the language dialog is shown from that fragment's child
        // manager.
        val home = main.supportFragmentManager.findFragmentById(R.id.main_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        idleUntil { home.childFragmentManager.findFragmentByTag(LanguageChangeDialog.TAG) != null }
        val dialog = (home.childFragmentManager.findFragmentByTag(LanguageChangeDialog.TAG) as DialogFragment).dialog!!
        val languages = dialog.findViewById<RecyclerView>(R.id.language_recyclerview).rows().map { it as TextView }
        assertEquals(listOf("English", "Français"), languages.map { it.text.toString() })
        // The current language is the only row with a compound drawable, so the marker is checked
        // as "any drawable set" rather than a specific image.
        assertEquals(listOf(true, false), languages.map { row -> row.compoundDrawablesRelative.any { it != null } })
        languages[1].performClick()
        idleUntil { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertEquals("Français", main.languageButton().text.toString())
        // French keeps program 3 only, whose title is "Le Jardin Secret".
        assertEquals(listOf("Le Jardin Secret"), main.programRows().map { it.title() })
    }

    @Test
    fun languageIsSavedOnStopReadBackAtStartAndClearedByLogout() {
        val first = loginAndOpenHome("alice")
        // The language is set on the activity-scoped HomeViewModel directly, so the test checks
        // saving, not the dialog.
        ViewModelProvider(first.get(), HomeViewModel.Factory(app))[HomeViewModel::class.java].language.value = 1
        // Stopping the activity is what the test relies on to write the language before a second
        // MainActivity reads it.
        first.pause().stop()
        val second = openMain()
        assertEquals("Français", second.get().languageButton().text.toString())
        second.get().findViewById<View>(R.id.logout_button).performClick()
        // After logout the old activity is destroyed, so the next open starts from the stored
        // language, now back to English (0).
        second.pause().stop().destroy()
        assertEquals("English", openMain().get().languageButton().text.toString())
    }

    @Test
    fun openingAProgramShowsItsStories() {
        val main = loginAndOpenHome("alice").get()
        main.programRows()[0].performClick()
        // The ListView exists only once navigation has reached the program screen, hence the safe
        // calls and the 0 default.
        idleUntil { (main.findViewById<ListView>(R.id.program_story_listview)?.adapter?.count ?: 0) > 0 }
        assertEquals(R.id.program_fragment, main.destination())
        val stories = main.findViewById<ListView>(R.id.program_story_listview).adapter
        // Program 1's stories are 101 and 102, shown by title in that order.
        assertEquals(listOf("The Keeper Wakes", "Storm at Sea"), (0 until stories.count).map { stories.getItem(it) })
    }

    @Test
    fun repositoryAnswersFromTheShippedDatabase(): Unit = runBlocking {
        // Program ids are sorted so the check does not depend on the order the relation returns
        // them in; program 3 is in both memberships.
        assertEquals(listOf(1 to listOf(1, 2, 3), 2 to listOf(3, 4)), repository.getAllMemberships().await()!!
            .map { it.membership.membershipId to it.programs.map { p -> p.programId }.sorted() })
        assertEquals(listOf(3, 4), repository.getRegisteredPrograms(listOf(2)).await()!!.single().programs.map { it.programId }.sorted())
        val programs = repository.getAllPrograms().await()!!
        assertEquals(listOf(1, 2, 3, 4), programs.map { it.programId })
        // These lists line up with program ids 1 to 4: program 2 is the only unavailable one and
        // program 3 the only one with language 1.
        assertEquals(listOf(true, false, true, true), programs.map { it.isAvailable })
        assertEquals(listOf(0, 0, 1, 0), programs.map { it.programLanguage })
        assertEquals(ProgramDetails("4-6", "1200"), programs[0].programDetails)
        // Program 4 has no details, so the embedded details read back as null rather than empty
        // strings.
        assertNull(programs[3].programDetails)
        val lighthouse = repository.getProgramWithStories(1).await()!!
        assertEquals("The Little Lighthouse" to listOf(101, 102), lighthouse.program.title to lighthouse.stories.map { it.storyId })
        val subStories = repository.getAllSubStories(101).await()!!
        assertEquals(listOf("Climbing the Stairs", "Lighting the Lamp", "Morning Comes"), subStories.map { it.title })
        assertEquals(listOf(SubStoryDetails(101, true, false), SubStoryDetails(101, false, false), SubStoryDetails(101, false, true)),
            subStories.map { it.subStoryDetails })
        // 1011 is the id of story 101's starting sub-story.
        assertEquals(1011, repository.getStartingSubStoryId(101))
        assertTrue(repository.doesSubStoriesExist(101))
        val keeper = repository.getStoryWithActivities(101).await()!!
        assertEquals("The Keeper Wakes" to listOf(1, 2), keeper.story.title to keeper.activities.map { it.activityId })
        assertEquals(StoryDetails(1, "covers/lighthouse.png"), keeper.story.storyDetails)
        // A top-level story such as 101 carries storyDetails but no subStoryDetails.
        assertNull(keeper.story.subStoryDetails)
    }

    @Test
    fun bookmarkIsStoredReadBackAndCleared() {
        singleton.bookmarkLogger.bookmarkStory(101, 1012)
        // A new BookmarkLogger built on the app reads the same value, so the bookmark is kept
        // where any instance sees it, not only in the one that wrote it.
        assertEquals(1012, BookmarkLogger(app).getBookmark(101))
        singleton.bookmarkLogger.clearBookmarks()
        // An absent or cleared bookmark reads as 0.
        assertEquals(0, BookmarkLogger(app).getBookmark(101))
    }

    @Test
    fun homeListKeepsTheLanguagesProgramsOnceAndIsEmptyWithoutEnrollments() {
        val viewModel = HomeViewModel(app)
        val titles = { viewModel.languagePrograms.value?.map { it.title } }
        // The empty forever observer keeps languagePrograms active for the whole test, so its
        // value follows language and membershipIds.
        viewModel.languagePrograms.observeForever {}
        viewModel.language.value = 1
        viewModel.membershipIds.value = listOf(1, 2)
        idleUntil { titles() != null }
        // Program 3 is in both memberships 1 and 2 yet appears once in the French list.
        assertEquals(listOf("Le Jardin Secret"), titles())
        viewModel.language.value = 0
        // No wait is needed after switching back to English: the list for memberships 1 and 2
        // updates at once to programs 1, 2 and 4 in id order.
        assertEquals(listOf("The Little Lighthouse", "Winter Forest Tales", "Ocean Friends"), titles())
        viewModel.membershipIds.value = emptyList()
        // With no memberships the list becomes empty, not null, so the wait checks for an empty
        // value.
        idleUntil { titles()?.isEmpty() == true }
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun storyWithoutSubStoriesHasNoneAndNoStart(): Unit = runBlocking {
        // Story 102 has no sub-stories, so there is no start id and no activities either.
        assertEquals(emptyList<Any>(), repository.getAllSubStories(102).await())
        assertFalse(repository.doesSubStoriesExist(102))
        assertNull(repository.getStartingSubStoryId(102))
        assertEquals(emptyList<Any>(), repository.getStoryWithActivities(102).await()!!.activities)
    }

    @Test
    fun unknownIdsGiveNothing(): Unit = runBlocking {
        // Single-item queries deliver null for unknown ids, list queries deliver an empty list,
        // and the bookmark reads 0.
        assertNull(repository.getProgramWithStories(99).await())
        assertNull(repository.getStoryWithActivities(99).await())
        assertEquals(emptyList<Any>(), repository.getRegisteredPrograms(listOf(99)).await())
        assertEquals(emptyList<Any>(), repository.getAllSubStories(99).await())
        assertFalse(repository.doesSubStoriesExist(99))
        assertNull(repository.getStartingSubStoryId(99))
        assertEquals(0, singleton.bookmarkLogger.getBookmark(99))
    }
}
