/*
 * Edits an email address together with a confirmation field, binding both to the view model and
 * showing a per-field error as each validity flag changes. Inside a LoginRegisterActivity the view
 * model is taken from the activity, so fragments of that activity get the same instance. Elsewhere
 * it is built by a factory and scoped to this fragment.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel.EditEmailViewModel
import ca.zalnobex.onestoryaday.util.NullActivityForSharedViewModelException
import ca.zalnobex.onestoryaday.util.clearError
import ca.zalnobex.onestoryaday.util.enableAndSetError
import com.google.android.material.textfield.TextInputLayout

class EditEmailFragment : EditorBaseFragment<EditEmailViewModel>(R.layout.fragment_edit_email) {

    override fun executeOnViews(view: View) {
        view.findViewById<TextInputLayout>(R.id.edit_email_textinputlayout).run {
            setRequiredTag()

            editText?.setUp(viewModel.editEmail)

            viewModel.isEmailOK.observe(viewLifecycleOwner, Observer {
                if (it) {
                    clearError()
                } else {
                    enableAndSetError(resources.getString(R.string.input_field_error_template, "email"))
                }
            })
        }

        view.findViewById<TextInputLayout>(R.id.edit_email_confirmation_textinputlayout).run {
            setRequiredTag()

            editText?.setUp(viewModel.editEmailConfirmation)

            viewModel.isEmailConfirmationOK.observe(viewLifecycleOwner, Observer {
                if (it) {
                    clearError()
                } else {
                    // A confirmation error is set only while the main email is valid, so a bad
                    // address shows one error rather than two. A null isEmailOK counts as not
                    // valid here.
                    if (viewModel.isEmailOK.value == true) {
                        enableAndSetError(resources.getString(R.string.input_confirmation_error))
                    }
                }
            })
        }
    }

    override fun attachViewModel() {
        viewModel = activity?.let {
            if (it is LoginRegisterActivity) {
                ViewModelProvider(it).get(EditEmailViewModel::class.java)
            } else {
                ViewModelProvider(this, EditEmailViewModel.Factory(context!!))
                    .get(EditEmailViewModel::class.java)
            }
        } ?: throw NullActivityForSharedViewModelException(TAG)
    }

    companion object {
        private val TAG = EditEmailFragment::class.java.simpleName
    }

}
