/*
 * Edits the given and family names, binding each required field to the view model and showing or
 * clearing a templated error as its validity flag changes. The view model is built by a factory
 * and scoped to this fragment.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel.EditNameViewModel
import ca.zalnobex.onestoryaday.util.clearError
import ca.zalnobex.onestoryaday.util.enableAndSetError
import com.google.android.material.textfield.TextInputLayout

class EditNameFragment : EditorBaseFragment<EditNameViewModel>(R.layout.fragment_edit_name) {

    override fun executeOnViews(view: View) {
        view.findViewById<TextInputLayout>(R.id.edit_name_given_textinputlayout).run {
            setRequiredTag()

            editText?.setUp(viewModel.editNameGiven)

            viewModel.isNameGivenOK.observe(viewLifecycleOwner, Observer {
                if (it) {
                    clearError()
                } else {
                    enableAndSetError(resources.getString(R.string.input_field_error_template, "first name"))
                }
            })
        }

        view.findViewById<TextInputLayout>(R.id.edit_name_family_textinputlayout).run {
            setRequiredTag()

            editText?.setUp(viewModel.editNameFamily)

            viewModel.isNameFamilyOK.observe(viewLifecycleOwner, Observer {
                if (it) {
                    clearError()
                } else {
                    enableAndSetError(resources.getString(R.string.input_field_error_template, "last name"))
                }
            })
        }
    }

    override fun attachViewModel() {
        // context!! throws if the fragment is not attached when the view model is created.
        viewModel = ViewModelProvider(
            this,
            EditNameViewModel.Factory(context!!)
        ).get(EditNameViewModel::class.java)
    }

}
