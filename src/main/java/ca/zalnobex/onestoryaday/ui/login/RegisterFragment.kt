package ca.zalnobex.onestoryaday.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.ui.myaccount.editor.EditEmailFragment
import ca.zalnobex.onestoryaday.ui.myaccount.editor.EditPasswordFragment
import ca.zalnobex.onestoryaday.util.afterTextChanged
import ca.zalnobex.onestoryaday.util.clearError
import ca.zalnobex.onestoryaday.util.enableAndSetError
import com.google.android.material.textfield.TextInputLayout

/**
 * This fragment presents an interface allowing the user to register for an account
 *
 */
class RegisterFragment : Fragment(R.layout.fragment_register) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val activity = activity ?: throw NullPointerException("RegisterFragment - Null Activity")
        // Scoped to the activity, so the username and its validity state are shared with other
        // fragments of the same activity and outlive this fragment's view.
        val viewModel = ViewModelProvider(activity).get(LoginRegisterViewModel::class.java)

        // Present the edit texts for email and password, unless childFragmentManager still holds them
        if (childFragmentManager.findFragmentById(R.id.register_email_framelayout) == null) {
            val trans = childFragmentManager.beginTransaction()
            trans.add(R.id.register_email_framelayout, EditEmailFragment())
            trans.add(R.id.register_password_framelayout, EditPasswordFragment())
            trans.commit()
        }

        // Set-up the username text input layout
        val layout: TextInputLayout = view.findViewById(R.id.register_username_textinputlayout)
        val editText: EditText? = layout.editText
        if (editText != null) {
            // The stored value is restored before the listener is attached, so this setText does
            // not write straight back into the live data.
            editText.setText(viewModel.registerUsername.value)
            editText.afterTextChanged { s ->
                viewModel.registerUsername.value = s
            }
        }

        // Observers use the view lifecycle, so they detach when the view is destroyed and do not
        // pile up when it is recreated.
        val button: Button = view.findViewById(R.id.register_button)
        // Observing changes in the allOK live data, enabling and disabling the register button
        viewModel.isRegisterAllOK.observe(this.viewLifecycleOwner, Observer { enable ->
            button.isEnabled = enable
            // Focus follows the enabled state so a disabled button cannot be reached by focus
            // navigation.
            button.isFocusable = enable
            button.isFocusableInTouchMode = enable
        })

        // TODO: do something special when clicking on the register button
        button.setOnClickListener {

        }

        // Observe error condition on the username
        viewModel.isRegisterUsernameOK.observe(this.viewLifecycleOwner, Observer { success ->
            if (success) layout.clearError()
            else layout.enableAndSetError(layout.resources.getString(R.string.input_field_error_template, "username"))
        })

    }

}
