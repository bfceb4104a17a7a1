package ca.zalnobex.onestoryaday

import android.content.Intent
import android.widget.TextView
import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import ca.zalnobex.onestoryaday.ui.main.MainActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

    private fun LoginRegisterActivity.fill(id: Int, text: String) =
        findViewById<TextInputLayout>(id).editText!!.setText(text)

    private fun LoginRegisterActivity.startedIntent(): Intent? = shadowOf(this).peekNextStartedActivity()

    private fun LoginRegisterActivity.snackbarText(): String? {
        idleUntil { findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    }

    @Test
    fun loginStoresTheSessionBuildsTheStudentAndOpensMain() {
        val activity = loginScreen()
        activity.fill(R.id.login_username_textinputlayout, "alice@example.com")
        activity.fill(R.id.login_password_textinputlayout, "alice-pass-1")
        activity.findViewById<TextView>(R.id.login_button).performClick()

        val singleton = ApplicationSingleton.getInstance(activity)
        idleUntil { singleton.student.value?.enrollments != null }
        assertEquals(MainActivity::class.java.name, activity.startedIntent()?.component?.className)
        assertEquals(11, singleton.sessionLogger.getUserId())
        assertEquals(listOf(1), singleton.student.value?.enrollments)
        assertEquals("alice", singleton.student.value?.username)
    }
}
