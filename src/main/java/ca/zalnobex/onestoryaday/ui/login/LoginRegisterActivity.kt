/*
 * Runs the sign-in screen. On creation it checks the stored session and, if auto-login is on, has
 * the server validate the saved token. Otherwise the user submits credentials through
 * LoginFragment, which calls back into tryLogin. Both paths queue a tagged Volley request while a
 * shared loading dialog is shown. Success hands off to MainActivity, and failure closes the dialog
 * and shows a snackbar. Pending requests are cancelled by tag when the dialog is cancelled or the
 * activity pauses.
 */
package ca.zalnobex.onestoryaday.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.data.local.sharedpref.SessionLogger
import ca.zalnobex.onestoryaday.ui.main.MainActivity
import ca.zalnobex.onestoryaday.util.addToRequestQueue
import ca.zalnobex.onestoryaday.util.getVolleyErrorMessage
import ca.zalnobex.onestoryaday.util.StringRequestWithToken
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject

class LoginRegisterActivity : AppCompatActivity(),
    LoginFragment.Listener, LoginLoadingDialog.Listener {

    companion object {
        /**
         * Field names read from the token response JSON; the two tags below label queued requests
         * so that cancelAllRequests can drop them by tag.
         */
        private const val USER_ID_KEY = "user_id"
        private const val TOKEN_KEY = "token"
        private const val REQUEST_TOKEN_TAG = "ReqLogin"
        private const val REQUEST_AUTHENTICATION_TAG = "ReqAuthentication"
    }

    private lateinit var viewModel: LoginRegisterViewModel
    private lateinit var logo: ImageView
    /**
     * Lazy so the message is read from resources only once the activity has a context; both login
     * paths reuse this one dialog instance.
     */
    private val loginLoadingDialog: LoginLoadingDialog by lazy {
        LoginLoadingDialog(resources.getString(R.string.login_loading_message))
    }
    private lateinit var registerOption: TextView
    private lateinit var loginOption: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout and view model exist; the validation result is delivered later
        // through the listeners in tryAutoLogin.
        checkAutoLogin()
        setContentView(R.layout.activity_login_register)
        viewModel = ViewModelProvider(this, LoginRegisterViewModel.Factory(this))
            .get(LoginRegisterViewModel::class.java)

        registerOption = findViewById(R.id.login_register_register_option_textview)
        registerOption.setOnClickListener {
            showRegisterFragment()
        }

        showLoginFragment()
    }

    private fun checkAutoLogin() {
        val sessionLogger: SessionLogger = ApplicationSingleton
            .getInstance(this).sessionLogger
        // With auto-login off nothing is sent, and the login form shown below is the only way in.
        if (sessionLogger.isAutoLogin()) {
            tryAutoLogin(sessionLogger.getToken())
        }
    }

    private fun showLoginFragment() {
        supportFragmentManager.beginTransaction().run {
            replace(R.id.login_register_fragment_container_framelayout, LoginFragment())
            commit()
        }
    }

    override fun showForgotPasswordFragment() {
        // Stored in the view model so the flag survives recreation together with the fragment back
        // stack; showRegisterFragment reads and clears it.
        viewModel.isForgotPasswordFragmentShown = true
        supportFragmentManager.beginTransaction().run {
            replace(R.id.login_register_fragment_container_framelayout, ForgotPasswordFragment())
            // Back then returns from the reset form to the login form.
            addToBackStack(null)
            commit()
        }
    }

    private fun showRegisterFragment() {
        if (viewModel.isForgotPasswordFragmentShown) {
            // Removes the reset form before leaving for the browser, so the login form is showing
            // when the user comes back.
            supportFragmentManager.popBackStack()
            viewModel.isForgotPasswordFragmentShown = false
        }

        // Registration takes place on an external web page opened by whatever app handles the
        // link, not inside this activity.
        startActivity(Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://app-host.example/subscribe")
        ))
    }

    override fun tryLogin(username: String, password: String) {
        loginLoadingDialog.show(supportFragmentManager, LoginLoadingDialog.TAG)
        val singleton = ApplicationSingleton.getInstance(this)
        addToRequestQueue(
            singleton.requestQueue,
            REQUEST_TOKEN_TAG,
            JsonObjectRequest(
                Request.Method.POST,
                "https://app-host.example/wp-json/jwt-auth/v1/token",
                JSONObject().apply {
                    put("username", username)
                    put("password", password)
                },
                Response.Listener {
                    // getString throws JSONException if either key is missing, and toInt throws
                    // NumberFormatException unless user_id parses as an integer, e.g. "42" is
                    // stored as 42.
                    it?.run {
                        singleton.sessionLogger.run {
                            setToken(getString(TOKEN_KEY))
                            setUserId(getString(USER_ID_KEY).toInt())
                        }
                        showMainActivity()
                    }
                },
                Response.ErrorListener {
                    it?.run {
                        onLoginError(getVolleyErrorMessage(REQUEST_TOKEN_TAG, it))
                    }
                }
            )
        )

    }

    /**
     * Posts the saved token, which may be null, to the validation endpoint; success needs no
     * parsing because the token and user id are already in the session.
     */
    private fun tryAutoLogin(token: String?) {
        loginLoadingDialog.show(supportFragmentManager, LoginLoadingDialog.TAG)
        val singleton = ApplicationSingleton.getInstance(this)
        addToRequestQueue(
            singleton.requestQueue,
            REQUEST_AUTHENTICATION_TAG,
            StringRequestWithToken(
                token,
                Request.Method.POST,
                "https://app-host.example/wp-json/jwt-auth/v1/token/validate",
                Response.Listener<String> {
                    it?.run {
                        showMainActivity()
                    }
                },
                Response.ErrorListener {
                    // Any error, a network failure included, ends the stored session, not only a
                    // rejected token.
                    it?.run {
                        // clear session manager
                        ApplicationSingleton.getInstance(this@LoginRegisterActivity).logout()
                        onLoginError(getVolleyErrorMessage(REQUEST_AUTHENTICATION_TAG, it))
                    }
                }
            )
        )

    }

    private fun showMainActivity() {
        // Builds the student data from the freshly stored session before MainActivity starts;
        // finish removes this screen so Back does not return to it.
        ApplicationSingleton.getInstance(this).repository.buildStudent()
        loginLoadingDialog.onLoadingSuccess()
        startActivity(
            Intent(this, MainActivity::class.java)
        )
        finish()
    }

    private fun onLoginError(errorMessage: String) {
        // Closes the dialog through the same call used on success; the snackbar attaches to the
        // activity's root content view.
        loginLoadingDialog.onLoadingSuccess()
        Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Called when the user cancels the loading dialog; dropping the requests stops both login
     * paths and any password reset.
     */
    override fun onLoadingCancel() {
        cancelAllRequests()
    }

    override fun onPause() {
        // cancel remaining requests if there are any
        cancelAllRequests()
        // Volley does not deliver responses for cancelled requests, so no listener here runs after
        // the activity is paused, and the loading dialog is closed with them.
        if (loginLoadingDialog.isAdded) loginLoadingDialog.onLoadingSuccess()
        super.onPause()
    }

    private fun cancelAllRequests() {
        // The application context is used because the queue belongs to the app-wide singleton; the
        // reset-password tag is included so a pending request from ForgotPasswordFragment is
        // dropped too.
        val requestQueue = ApplicationSingleton.getInstance(applicationContext).requestQueue
        requestQueue.run {
            cancelAll(REQUEST_TOKEN_TAG)
            cancelAll(REQUEST_AUTHENTICATION_TAG)
            cancelAll(ForgotPasswordFragment.REQUEST_RESET_PASSWORD_TAG)
        }
    }
}
