/*
 * Holds the new password and its confirmation, and checks both for the password editor.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import ca.zalnobex.onestoryaday.util.combineIntoMediator

/**
 * The password is never kept on the student, so both fields start empty.
 */
class EditPasswordViewModel(context: Context) : EditorBaseViewModel(context) {

    val editPassword = MutableLiveData<String?>("")
    val editPasswordConfirmation = MutableLiveData<String?>("")

    /**
     * Any non-empty text passes; null or empty text fails.
     */
    val isPasswordOK: LiveData<Boolean> = Transformations.map(editPassword) { !it.isNullOrEmpty() }
    /**
     * Compares the two texts as typed; two null values also count as a match.
     */
    val isPasswordConfirmationOK: LiveData<Boolean> =
        editPassword.combineIntoMediator(editPasswordConfirmation) { password, confirmation -> password == confirmation }

    override val checks = listOf(isPasswordOK, isPasswordConfirmationOK)

    class Factory(context: Context) : EditorBaseViewModel.Factory(context, ::EditPasswordViewModel)
}
