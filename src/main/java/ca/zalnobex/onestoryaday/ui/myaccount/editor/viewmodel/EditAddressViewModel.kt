/*
 * Holds the editable address of the signed-in student, with each field starting from its current
 * value, or null when the student or the address is missing.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import ca.zalnobex.onestoryaday.util.getAllCountries

class EditAddressViewModel(context: Context) : EditorBaseViewModel(context) {

    val editAddressStreet = MutableLiveData(student?.address?.addressStreet)
    val editAddressExtended = MutableLiveData(student?.address?.addressExtended)
    val editAddressLocality = MutableLiveData(student?.address?.addressLocality)
    val editAddressRegion = MutableLiveData(student?.address?.addressRegion)
    val editAddressPostalCode = MutableLiveData(student?.address?.addressPostalCode)
    val editAddressCountry = MutableLiveData(student?.address?.addressCountry)

    /**
     * Passes only when the text equals one of the country names as shown in the device's locale,
     * so null or a different casing fails.
     */
    val isAddressCountryOK: LiveData<Boolean> = Transformations.map(editAddressCountry) { it in getAllCountries() }

    /**
     * Only the country is checked, so empty street or postal fields do not block saving.
     */
    override val checks = listOf(isAddressCountryOK)

    class Factory(context: Context) : EditorBaseViewModel.Factory(context, ::EditAddressViewModel)
}
