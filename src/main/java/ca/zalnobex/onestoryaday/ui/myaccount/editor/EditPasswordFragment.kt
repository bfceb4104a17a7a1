/*
 * Lets the user type a new password and repeat it, each in a required field given the theme's
 * plain typeface, and shows an error under each field while its check fails. Both fields are bound
 * both ways to an EditPasswordViewModel, whose isPasswordOK and isPasswordConfirmationOK drive the
 * errors. The view model is picked in attachViewModel when the fragment attaches, before
 * executeOnViews builds the fields.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel.EditPasswordViewModel
import ca.zalnobex.onestoryaday.util.NullActivityForSharedViewModelException
import ca.zalnobex.onestoryaday.util.changeTypefaceForPassword
import ca.zalnobex.onestoryaday.util.clearError
import ca.zalnobex.onestoryaday.util.enableAndSetError
import com.google.android.material.textfield.TextInputLayout

class EditPasswordFragment : EditorBaseFragment<EditPasswordViewModel>(R.layout.fragment_edit_password) {

    override fun executeOnViews(view: View) {
        // Inside run, this is the layout, so the hint, typeface and error calls act on it, while
        // viewModel and resources come from the fragment.
        view.findViewById<TextInputLayout>(R.id.edit_password_textinputlayout).run {
            setRequiredTag()
            changeTypefaceForPassword(requireContext())

            // If the layout has no EditText, the field is left unbound.
            editText?.setUp(viewModel.editPassword)

            // Observing with viewLifecycleOwner drops the observer when the view is destroyed.
            viewModel.isPasswordOK.observe(viewLifecycleOwner, Observer {
                if (it) {
                    clearError()
                } else {
                    enableAndSetError(resources.getString(R.string.input_field_error_template, "password"))
                }
            })
        }

        view.findViewById<TextInputLayout>(R.id.edit_password_confirmation_textinputlayout).run {
            setRequiredTag()
            changeTypefaceForPassword(requireContext())

            editText?.setUp(viewModel.editPasswordConfirmation)

            // As for the email, the mismatch error waits until the password itself is valid.
            viewModel.isPasswordConfirmationOK.observe(viewLifecycleOwner, Observer {
                if (it) {
                    clearError()
                } else if (viewModel.isPasswordOK.value == true) {
                    enableAndSetError(resources.getString(R.string.input_confirmation_error))
                }
            })
        }
    }

    override fun attachViewModel() {
        // Shared with the register form inside LoginRegisterActivity, as the email editor is.
        viewModel = activity?.let {
            if (it is LoginRegisterActivity) {
                ViewModelProvider(it).get(EditPasswordViewModel::class.java)
            } else {
                // Any other host gets a view model scoped to this fragment, built by the factory
                // from the context.
                ViewModelProvider(this, EditPasswordViewModel.Factory(requireContext()))
                    .get(EditPasswordViewModel::class.java)
            }
        } ?: throw NullActivityForSharedViewModelException(TAG)
    }

    companion object {
        /**
         * Names the fragment in the exception message.
         */
        private val TAG = EditPasswordFragment::class.java.simpleName
    }
}
