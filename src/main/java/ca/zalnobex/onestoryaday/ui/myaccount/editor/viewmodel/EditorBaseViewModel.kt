package ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.data.network.entity.Student

/**
 * Base of the account editors' view models. Each editor lists its checks; Save is allowed only
 * while all of them hold.
 */
abstract class EditorBaseViewModel(context: Context) : ViewModel() {

    /**
     * The signed-in student, whose current values the editors start from.
     */
    protected val student: Student? = ApplicationSingleton.getInstance(context).student.value

    protected abstract val checks: List<LiveData<Boolean>>

    /**
     * True only when every check of this editor is exactly true.
     */
    val isAllOK: LiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            checks.forEach { check ->
                addSource(check) { value = checks.all { it.value == true } }
            }
        }
    }

    open class Factory(
        private val context: Context,
        private val build: (Context) -> EditorBaseViewModel
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The cast throws if a different ViewModel class is requested.
            return modelClass.cast(build(context))!!
        }
    }
}
