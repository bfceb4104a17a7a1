/*
 * Holds the given and family names, each starting from the student's current value, and requires
 * both to be filled.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

class EditNameViewModel(context: Context) : EditorBaseViewModel(context) {

    val editNameGiven = MutableLiveData(student?.name?.firstName)
    val editNameFamily = MutableLiveData(student?.name?.lastName)

    /**
     * Null or empty text fails, but a string of spaces passes.
     */
    val isNameGivenOK: LiveData<Boolean> = Transformations.map(editNameGiven) { !it.isNullOrEmpty() }
    val isNameFamilyOK: LiveData<Boolean> = Transformations.map(editNameFamily) { !it.isNullOrEmpty() }

    override val checks = listOf(isNameGivenOK, isNameFamilyOK)

    class Factory(context: Context) : EditorBaseViewModel.Factory(context, ::EditNameViewModel)
}
