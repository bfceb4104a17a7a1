/*
 * Binds the six address fields to the view model's live data, gives the country field a drop-down
 * of all countries, and shows or clears a country error as the view model's country flag changes.
 * The view model is built by a factory and scoped to this fragment. executeOnViews reads
 * viewModel, so attachViewModel must have set it first.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor

import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel.EditAddressViewModel
import ca.zalnobex.onestoryaday.util.clearError
import ca.zalnobex.onestoryaday.util.enableAndSetError
import ca.zalnobex.onestoryaday.util.getAllCountries
import com.google.android.material.textfield.TextInputLayout

class EditAddressFragment : EditorBaseFragment<EditAddressViewModel>(R.layout.fragment_edit_address) {

    override fun executeOnViews(view: View) {
        // Each layout id is paired with its live data, and map is used only for its side effect. A
        // layout whose editText is null is skipped without being bound.
        mapOf(
            R.id.edit_address_street_textinputlayout to viewModel.editAddressStreet,
            R.id.edit_address_extended_textinputlayout to viewModel.editAddressExtended,
            R.id.edit_address_locality_textinputlayout to viewModel.editAddressLocality,
            R.id.edit_address_region_textinputlayout to viewModel.editAddressRegion,
            R.id.edit_address_postal_code_textinputlayout to viewModel.editAddressPostalCode,
            R.id.edit_address_country_textinputlayout to viewModel.editAddressCountry
        ).map { (editTextId, liveData) ->
            view.findViewById<TextInputLayout>(editTextId).editText?.apply {
                setUp(liveData)
            }
        }

        // The country layout is looked up again to attach the adapter. The cast expects its
        // editText to be an AutoCompleteTextView; a null or any other type throws here.
        val editAddressCountryTextInputLayout = view.findViewById<TextInputLayout>(R.id.edit_address_country_textinputlayout)
        (editAddressCountryTextInputLayout.editText as AutoCompleteTextView).setAdapter(
            ArrayAdapter(editAddressCountryTextInputLayout.context, android.R.layout.simple_list_item_1, getAllCountries())
        )

        // Only the country field gets error feedback in this fragment; the other five fields are
        // bound without any.
        viewModel.isAddressCountryOK.observe(viewLifecycleOwner, Observer {
            if (it) {
                editAddressCountryTextInputLayout.clearError()
            } else {
                editAddressCountryTextInputLayout.enableAndSetError(
                    editAddressCountryTextInputLayout.resources.getString(
                        R.string.input_field_error_template, "country"
                    )
                )
            }
        })
    }

    override fun attachViewModel() {
        viewModel = ViewModelProvider(
            this,
            EditAddressViewModel.Factory(context!!)
        ).get(EditAddressViewModel::class.java)
    }
}
