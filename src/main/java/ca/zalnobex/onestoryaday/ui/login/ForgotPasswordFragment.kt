/*
 * Handles the password-reset form: a tap on the button reads the username or email field and shows
 * a missing-input error when it is blank. Otherwise it posts a JSON body to a fixed lost-password
 * endpoint through the app-wide request queue. Each request carries REQUEST_RESET_PASSWORD_TAG,
 * which ties the send step to the cancelAll in onDestroy. Success and failure both end in a long
 * Snackbar on the activity's content view.
 */
package ca.zalnobex.onestoryaday.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.util.addToRequestQueue
import ca.zalnobex.onestoryaday.util.clearError
import ca.zalnobex.onestoryaday.util.enableAndSetError
import ca.zalnobex.onestoryaday.util.getVolleyErrorMessage
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject

/**
 * Fragment that lets the user request a password reset
 */
class ForgotPasswordFragment : Fragment(R.layout.fragment_forgot_password) {

    companion object {
        /**
         * One string serves two uses: it is the queue tag that cancelAll matches, and the label
         * passed to getVolleyErrorMessage, so requests sent under any other tag would not be
         * cancelled.
         */
        const val REQUEST_RESET_PASSWORD_TAG = "RequestResetPassword"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.forgot_password_button).setOnClickListener {
            val forgotPasswordTextInput = view.findViewById<TextInputLayout>(R.id.forgot_password_username_textinputlayout)

            forgotPasswordTextInput.clearError() // Reset any error messages
            // The !! requires the layout to give this TextInputLayout an EditText, and the text is
            // sent untrimmed, so a field holding only spaces passes the emptiness check below.
            val textInputString = forgotPasswordTextInput.editText!!.text.toString()

            if (textInputString.isNotEmpty()) {
                trySendingForgotPassword(textInputString)
            } else {
                // The template is filled with the field label, so the shown error names
                // "username/email".
                forgotPasswordTextInput.enableAndSetError(
                        forgotPasswordTextInput.resources.getString(
                                R.string.input_field_missing_template,
                                "username/email"
                        )
                )
            }
        }
    }

    /**
     * Asks the WordPress backend to start a password reset for the given username or email
     */
    private fun trySendingForgotPassword(usernameOrEmail: String) {
        val context = requireContext()
        val requestQueue = ApplicationSingleton.getInstance(context).requestQueue

        // The body is a single key, e.g. typing bob sends {"user_login":"bob"}.
        val params = JSONObject().apply {
            put("user_login", usernameOrEmail)
        }

        val url = "https://blog.example/wp-json/wp/v2/users/lost-password"
        // Volley parses a successful reply as JSON and calls the Listener, while any other outcome
        // goes to the ErrorListener; the reply body is not read, only a fixed success string is
        // shown.
        val jsonObjectRequest = JsonObjectRequest(
                Request.Method.POST,
                url,
                params,
                Response.Listener<JSONObject?> { responseJsonObject ->
                    Snackbar.make(
                            requireActivity().findViewById(android.R.id.content),
                            resources.getString(R.string.forgot_password_success),
                            Snackbar.LENGTH_LONG
                    ).show()
                },
                Response.ErrorListener { e ->
                    val snackBarMessage = getVolleyErrorMessage(REQUEST_RESET_PASSWORD_TAG, e)
                    Snackbar.make(
                            requireActivity().findViewById(android.R.id.content),
                            snackBarMessage,
                            Snackbar.LENGTH_LONG
                    ).show()
                }
        )

        // The tag given here is what lets onDestroy find and drop this request if it is still
        // pending.
        addToRequestQueue(requestQueue, REQUEST_RESET_PASSWORD_TAG, jsonObjectRequest)
    }

    override fun onDestroy() {
        // A cancelled request delivers nothing, so no callback reaches this fragment once it is gone.
        ApplicationSingleton.getInstance(requireContext()).requestQueue.cancelAll(REQUEST_RESET_PASSWORD_TAG)
        super.onDestroy()
    }
}
