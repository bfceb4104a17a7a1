package ca.zalnobex.onestoryaday

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import com.google.android.material.textfield.TextInputLayout
import ca.zalnobex.onestoryaday.data.network.entity.Student
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.Socket

/**
 * Runs the main looper until [done] holds or the time is up; Room and Volley answer on their own
 * threads and deliver through the main looper.
 */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Each test gets a new Application from Robolectric, so the process-wide singleton is dropped.
 */
fun resetApplicationSingleton() {
    ApplicationSingleton::class.java.getDeclaredField("INSTANCE").apply {
        isAccessible = true
        set(null, null)
    }
}

/**
 * Starts the LMS stand-in in stubs/ unless one is already listening, and stops it when the tests end.
 */
object LmsStandIn {
    private fun listening() = try {
        Socket("127.0.0.1", 443).close(); true
    } catch (e: Exception) {
        false
    }

    fun ensureRunning() = synchronized(this) {
        if (listening()) return
        val process = ProcessBuilder("python3", File("stubs/lms_stub.py").absolutePath)
            .redirectErrorStream(true)
            .redirectOutput(File("target/lms-stub.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val end = System.currentTimeMillis() + 10_000
        while (!listening()) {
            check(process.isAlive && System.currentTimeMillis() < end) { "the LMS stand-in did not start" }
            Thread.sleep(50)
        }
    }
}

/**
 * Every text, hint and error the screen shows, in view order.
 */
fun screenTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextInputLayout -> listOfNotNull(view.hint?.toString(), view.error?.toString()) +
        (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}

fun Activity.screenTexts() = screenTexts(window.decorView)

fun Activity.fill(textInputLayoutId: Int, text: String) =
    findViewById<TextInputLayout>(textInputLayoutId).editText!!.setText(text)

/**
 * Logs in through the launcher's form; waits until the student and its enrollments have arrived
 * when the login is meant to succeed.
 */
fun logIn(username: String, password: String, succeeds: Boolean = true): LoginRegisterActivity {
    ApplicationSingleton.getInstance(RuntimeEnvironment.getApplication()).run {
        sessionLogger.setAutoLogin(false)
        student.value = Student()
    }
    val activity = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
    activity.fill(R.id.login_username_textinputlayout, username)
    activity.fill(R.id.login_password_textinputlayout, password)
    activity.findViewById<View>(R.id.login_button).performClick()
    if (succeeds) idleUntil { ApplicationSingleton.getInstance(activity).student.value?.enrollments != null }
    return activity
}

fun Activity.snackbarText(): String? {
    idleUntil { findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
    return findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
