/*
 * Holds the new email and its confirmation, and checks that the email is well formed and that the
 * two match.
 */
package ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel

import android.content.Context
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import ca.zalnobex.onestoryaday.util.combineIntoMediator

class EditEmailViewModel(context: Context) : EditorBaseViewModel(context) {

    val editEmail = MutableLiveData(student?.email)
    /**
     * Starts equal to the current email, so an untouched form already confirms.
     */
    val editEmailConfirmation = MutableLiveData(student?.email)

    /**
     * Null fails before the pattern is tried.
     */
    val isEmailOK: LiveData<Boolean> = Transformations.map(editEmail) {
        it != null && Patterns.EMAIL_ADDRESS.matcher(it).matches()
    }
    val isEmailConfirmationOK: LiveData<Boolean> =
        editEmail.combineIntoMediator(editEmailConfirmation) { email, confirmation -> email == confirmation }

    override val checks = listOf(isEmailOK, isEmailConfirmationOK)

    class Factory(context: Context) : EditorBaseViewModel.Factory(context, ::EditEmailViewModel)
}
