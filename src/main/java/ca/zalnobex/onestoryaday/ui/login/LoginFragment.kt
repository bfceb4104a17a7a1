/*
 * Shows the login form and hands its input to the host activity, which supplies the Listener for
 * login attempts and for switching to the forgot-password screen. The username lives in the
 * activity-scoped LoginRegisterViewModel, so it outlives a re-created view and is read from the
 * model rather than the field at submit time. The password is read straight from its field and
 * never stored. A submit with either field blank shows a per-field error instead of calling the
 * listener.
 */
package ca.zalnobex.onestoryaday.ui.login

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.util.afterTextChanged
import ca.zalnobex.onestoryaday.util.changeTypefaceForPassword
import ca.zalnobex.onestoryaday.util.clearError
import ca.zalnobex.onestoryaday.util.enableAndSetError
import com.google.android.material.textfield.TextInputLayout

class LoginFragment : Fragment(R.layout.fragment_login) {

    companion object {
        private val TAG = LoginFragment::class.java.simpleName
    }

    /**
     * Taken from the attached context in onAttach; both click handlers below call through it.
     */
    private lateinit var listener: Listener

    interface Listener {
        fun tryLogin(username: String, password: String)
        fun showForgotPasswordFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as Listener
        } catch (e: ClassCastException) {
            Log.e(TAG, "ClassCastException upon initializing listener", e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so other fragments of the same activity get this same model
        // instance.
        val model =
            ViewModelProvider(requireActivity()).get(LoginRegisterViewModel::class.java)

        val usernameTextInput = view.findViewById<TextInputLayout>(R.id.login_username_textinputlayout)
        usernameTextInput.editText?.apply {
            // The saved username is put back before the watcher is attached, and from then on
            // every edit is copied into the model.
            setText(model.loginUsername)
            afterTextChanged {
                model.loginUsername = it
            }
        }

        val passwordTextInput = view.findViewById<TextInputLayout>(R.id.login_password_textinputlayout)
        passwordTextInput.changeTypefaceForPassword(requireContext())

        // Lead to Forgot Password fragment
        view.findViewById<TextView>(R.id.login_forgot_password_textview).setOnClickListener {
            listener.showForgotPasswordFragment()
        }

        // Login
        view.findViewById<Button>(R.id.login_button).apply {
            setOnClickListener {
                usernameTextInput.clearError() // Reset any error messages
                passwordTextInput.clearError()

                // A username never typed is null in the model and counts as empty here.
                val username = model.loginUsername ?: ""
                val password = passwordTextInput.editText!!.text.toString()
                // Login is attempted only when both fields are filled; the two checks below are
                // independent, so if both are blank, both fields show an error.
                if (username.isNotEmpty() && password.isNotEmpty()) {
                    listener.tryLogin(username, password)
                } else {
                    if (username.isEmpty()) {
                        usernameTextInput.enableAndSetError(
                                resources.getString(
                                        R.string.input_field_missing_template,
                                        "username/email"
                                )
                        )
                    }
                    if (password.isEmpty()) {
                        passwordTextInput.enableAndSetError(
                                resources.getString(
                                        R.string.input_field_missing_template,
                                        "password"
                                )
                        )
                    }
                }
            }
        }
    }
}
