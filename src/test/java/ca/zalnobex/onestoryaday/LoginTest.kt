/*
 * Drives the login screen under Robolectric after resetting the application singleton and calling
 * LmsStandIn.ensureRunning. It covers a successful login that stores the session and builds the
 * student, empty-field and wrong-password errors, cancelling from the loading dialog, auto-login
 * with an accepted and a refused token, the forgot-password page, the register link, and logout
 * clearing the session, bookmarks, language and student. Started activities are read through
 * Robolectric's shadow; peeking leaves them in the queue, taking them removes them.
 */
package ca.zalnobex.onestoryaday

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ca.zalnobex.onestoryaday.ui.login.LoginLoadingDialog
import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import ca.zalnobex.onestoryaday.ui.main.MainActivity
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        resetApplicationSingleton()
        LmsStandIn.ensureRunning()
    }

    private fun loginScreen() = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()

    /**
     * Peeking does not remove the intent, so the same started activity can be checked more than
     * once; it is null when nothing was started.
     */
    private fun LoginRegisterActivity.startedActivity(): String? =
        shadowOf(this).peekNextStartedActivity()?.component?.className

    /**
     * Null when the field shows no error.
     */
    private fun LoginRegisterActivity.errorOf(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /**
     * Null while no fragment with the loading dialog's tag has been added.
     */
    private fun LoginRegisterActivity.loadingDialog() =
        supportFragmentManager.findFragmentByTag(LoginLoadingDialog.TAG) as DialogFragment?

    private fun LoginRegisterActivity.showForgotPassword(): LoginRegisterActivity {
        findViewById<TextView>(R.id.login_forgot_password_textview).performClick()
        // The forgot-password page arrives through a fragment change, so the click alone does not
        // make its button available yet.
        idleUntil { findViewById<TextView>(R.id.forgot_password_button) != null }
        return this
    }

    private fun LoginRegisterActivity.askForReset(login: String) {
        fill(R.id.forgot_password_username_textinputlayout, login)
        findViewById<Button>(R.id.forgot_password_button).performClick()
    }

    @Test
    fun loginStoresTheSessionBuildsTheStudentAndOpensMain() {
        // Alice logs in by email here; the session then holds user id 11 and a non-empty token,
        // and the student has username "alice" and enrollments [1].
        val activity = logIn("alice@example.com", "alice-pass-1")

        val singleton = ApplicationSingleton.getInstance(activity)
        assertEquals(MainActivity::class.java.name, activity.startedActivity())
        assertEquals(11, singleton.sessionLogger.getUserId())
        assertTrue(singleton.sessionLogger.getToken()!!.isNotEmpty())
        assertEquals("alice", singleton.student.value?.username)
        assertEquals(listOf(1), singleton.student.value?.enrollments)
    }

    @Test
    fun emptyFieldsShowTheirErrorsAndSendNothing() {
        val activity = logIn("", "", succeeds = false)
        // A condition that never holds is used only to let queued work run before the errors are
        // read.
        idleUntil(300) { false }

        assertEquals("Please enter your username/email", activity.errorOf(R.id.login_username_textinputlayout))
        assertEquals("Please enter your password", activity.errorOf(R.id.login_password_textinputlayout))
        // No loading dialog means no request was sent for the empty form.
        assertNull(activity.loadingDialog())

        activity.fill(R.id.login_username_textinputlayout, "alice")
        activity.findViewById<Button>(R.id.login_button).performClick()
        idleUntil(300) { false }
        // Filling only the username clears its error while the password error stays and still
        // nothing is sent.
        assertNull(activity.errorOf(R.id.login_username_textinputlayout))
        assertEquals("Please enter your password", activity.errorOf(R.id.login_password_textinputlayout))
        assertNull(activity.loadingDialog())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = logIn("alice", "not-her-password", succeeds = false)

        // The server's message is shown unchanged in the snackbar, and no token is stored.
        assertEquals("The password you entered for the username alice is incorrect.", activity.snackbarText())
        assertNull(activity.startedActivity())
        assertNull(ApplicationSingleton.getInstance(activity).sessionLogger.getToken())
    }

    @Test
    fun cancelInTheLoadingDialogCancelsTheLogin() {
        val activity = logIn("alice", "alice-pass-1", succeeds = false)
        // the dialog comes up at once, before any answer is let in through the main looper
        activity.supportFragmentManager.executePendingTransactions()
        // Cancelling before any answer is let through means the login must end with no activity
        // started and no token stored.
        activity.loadingDialog()!!.dialog!!.findViewById<Button>(R.id.loading_dialog_cancel_button).performClick()
        idleUntil(2_000) { false }

        // A dialog that is gone or no longer showing both count as dismissed.
        assertFalse(activity.loadingDialog()?.dialog?.isShowing ?: false)
        assertNull(activity.startedActivity())
        assertNull(ApplicationSingleton.getInstance(activity).sessionLogger.getToken())
    }

    @Test
    fun autoLoginWithAnAcceptedTokenOpensMain() {
        // Logging in first stores a token; auto-login is then switched on so the next login screen
        // checks that token by itself.
        val sessionLogger = ApplicationSingleton.getInstance(logIn("alice", "alice-pass-1")).sessionLogger
        sessionLogger.setAutoLogin(true)

        val activity = loginScreen()
        // The new screen opens MainActivity only after the token is checked, so the test waits for
        // a started activity.
        idleUntil { activity.startedActivity() != null }
        assertEquals(MainActivity::class.java.name, activity.startedActivity())
    }

    @Test
    fun autoLoginWithARefusedTokenLogsOutAndShowsTheError() {
        // The session logger is taken from a throwaway login screen, then given a token the server
        // refuses, user id 11 and auto-login on.
        val sessionLogger = ApplicationSingleton.getInstance(loginScreen()).sessionLogger
        sessionLogger.setToken("not-a-token")
        sessionLogger.setUserId(11)
        sessionLogger.setAutoLogin(true)

        val activity = loginScreen()
        assertEquals("Signature verification failed", activity.snackbarText())
        assertNull(activity.startedActivity())
        // A refused token logs out: token null, user id back to 0 and auto-login off.
        assertNull(sessionLogger.getToken())
        assertEquals(0, sessionLogger.getUserId())
        assertFalse(sessionLogger.isAutoLogin())
    }

    @Test
    fun forgotPasswordForAKnownUserShowsSuccess() {
        val activity = loginScreen().showForgotPassword()
        activity.askForReset("bob@example.com")
        // A known user gets the success string from resources, not a server message.
        assertEquals(activity.getString(R.string.forgot_password_success), activity.snackbarText())
    }

    @Test
    fun forgotPasswordErrors() {
        val activity = loginScreen().showForgotPassword()
        activity.askForReset("")
        idleUntil(300) { false }
        assertEquals("Please enter your username/email", activity.errorOf(R.id.forgot_password_username_textinputlayout))
        // With an empty field no request goes out, so no snackbar view exists at all.
        assertNull(activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))

        activity.askForReset("nobody")
        // An unknown user gets the server's message in a snackbar and the field error from the
        // empty attempt is cleared.
        assertEquals("There is no account with that username or email address.", activity.snackbarText())
        assertNull(activity.errorOf(R.id.forgot_password_username_textinputlayout))
    }

    @Test
    fun leavingForgotPasswordBeforeTheAnswerDropsTheRequest() {
        val activity = loginScreen().showForgotPassword()
        activity.askForReset("bob@example.com")
        activity.onBackPressedDispatcher.onBackPressed()
        // The two-second wait gives a late answer time to arrive; no snackbar may appear once the
        // page is left.
        idleUntil(2_000) { false }

        assertTrue(activity.findViewById<Button>(R.id.login_button) != null)
        assertNull(activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }

    @Test
    fun registerOptionOpensTheSubscribePage() {
        val activity = loginScreen().showForgotPassword()
        activity.findViewById<TextView>(R.id.login_register_register_option_textview).performClick()
        idleUntil(300) { false }

        // Taking the intent removes it from the queue; the subscribe page opens with ACTION_VIEW.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://app-host.example/subscribe"), intent.data)
        // the forgot-password page was popped, so coming back shows the login form
        assertTrue(activity.findViewById<Button>(R.id.login_button) != null)
    }

    @Test
    fun logoutClearsTheSessionAndReturnsToLogin() {
        val singleton = ApplicationSingleton.getInstance(logIn("alice", "alice-pass-1"))
        singleton.sessionLogger.setAutoLogin(true)
        // Session, bookmark and language are all set first so logout can be seen clearing each.
        singleton.bookmarkLogger.bookmarkStory(101, 1012)
        singleton.languageLogger.setLanguage(1)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.main_navigation_view)
            .findViewById<Button>(R.id.logout_button).performClick()
        idleUntil(300) { false }

        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // Logout starts the login screen and finishes MainActivity.
        assertTrue(main.isFinishing)
        singleton.sessionLogger.run {
            assertNull(getToken())
            assertEquals(0, getUserId())
            assertFalse(isAutoLogin())
        }
        assertEquals(0, singleton.bookmarkLogger.getBookmark(101))
        assertEquals(0, singleton.languageLogger.getLanguage())
        // Passes whether the student is gone or has no username.
        assertNull(singleton.student.value?.username)
    }
}
