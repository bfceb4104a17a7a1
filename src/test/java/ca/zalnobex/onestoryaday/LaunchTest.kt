/*
 * Builds the launcher activity through create, start and resume after the application singleton is
 * reset, waits with a condition that never holds, prints each visible text and asserts the exact
 * ordered list of texts the login form shows.
 */
package ca.zalnobex.onestoryaday

import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app the way the launcher does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Before
    fun setUp() = resetApplicationSingleton()

    @Test
    fun launcherShowsTheLoginForm() {
        val activity = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        idleUntil(500) { false }
        val texts = activity.screenTexts()
        println("LoginRegisterActivity shows:")
        texts.forEach { println("  $it") }
        // The comparison is element by element, so a reordered, missing or extra label on the form
        // fails the test, not just a wrong one.
        assertEquals(
            listOf("One Story A Day", "Username or email", "Password", "Log in",
                "Forgot your password?", "New here? Register"),
            texts
        )
    }
}
