/*
 * Keeps login-screen state that outlives activity recreation: the entered username, whether the
 * forgot-password form is stacked, and a combined registration validity flag. That flag merges
 * this model's own username check with the isAllOK results of the email and password editor view
 * models. Those two are fetched from the same activity's ViewModelStore, so other users of that
 * store get the same instances.
 */
package ca.zalnobex.onestoryaday.ui.login

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel.EditEmailViewModel
import ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel.EditPasswordViewModel

class LoginRegisterViewModel(activity: Activity) : ViewModel() {

    var loginUsername: String? = null
    val registerUsername : MutableLiveData<String> by lazy {
        MutableLiveData()
    }
    /**
     * TextUtils.isEmpty treats null as empty, so an unset username maps to false and "ab" maps to
     * true.
     */
    val isRegisterUsernameOK: LiveData<Boolean> = Transformations.map(registerUsername) {
        return@map !TextUtils.isEmpty(it)
    }
    /**
     * The activity must also be a ViewModelStoreOwner or this cast throws; although lazy, it is
     * created during construction because the isRegisterAllOK initializer reads it.
     */
    private val registerEmailViewModel: EditEmailViewModel by lazy {
        ViewModelProvider(activity as ViewModelStoreOwner,
            EditEmailViewModel.Factory(activity)
        ).get(EditEmailViewModel::class.java)
    }
    private val registerPasswordViewModel: EditPasswordViewModel by lazy {
        ViewModelProvider(activity as ViewModelStoreOwner,
            EditPasswordViewModel.Factory(activity)
        ).get(EditPasswordViewModel::class.java)
    }

    /**
     * Recomputes whenever any of the three inputs emits, but the sources only feed it while it has
     * an active observer.
     */
    val isRegisterAllOK = MediatorLiveData<Boolean>().apply {
        addSource(isRegisterUsernameOK) {
            value = checkRegisterAllOK()
        }
        addSource(registerEmailViewModel.isAllOK) {
            value = checkRegisterAllOK()
        }
        addSource(registerPasswordViewModel.isAllOK) {
            value = checkRegisterAllOK()
        }
    }

    /**
     * Every flag must be exactly true; a source that has not emitted yet is null and counts as
     * false, e.g. username "ab" with a valid email but an unset password gives false.
     */
    private fun checkRegisterAllOK(): Boolean {
        return listOf(
            registerEmailViewModel,
            registerPasswordViewModel
        ).map {
            it.isAllOK
        }.run {
            plus(isRegisterUsernameOK)
        }.all {
            it.value == true
        }
    }

    /**
     * Set and cleared by LoginRegisterActivity around the forgot-password back stack entry.
     */
    var isForgotPasswordFragmentShown = false

    class Factory(private val activity: Activity): ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a LoginRegisterViewModel; asking for any other
         * class makes cast throw ClassCastException.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return modelClass.cast(LoginRegisterViewModel(activity))
        }

    }
}
