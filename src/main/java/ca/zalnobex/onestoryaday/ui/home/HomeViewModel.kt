/*
 * Keeps the home screen's state: the chosen language index, the membership ids to look up, and the
 * programs to show. Setting membershipIds starts a repository query through switchMap. The
 * returned memberships are flattened into one list of unique programs. That list is then filtered
 * by the current language. The language starts from the value the language logger holds.
 */
package ca.zalnobex.onestoryaday.ui.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.data.local.database.entity.Program
import ca.zalnobex.onestoryaday.data.local.database.relation.MembershipWithPrograms
import ca.zalnobex.onestoryaday.util.combineIntoMediator

class HomeViewModel(context: Context) : ViewModel() {

    val language: MutableLiveData<Int> = MutableLiveData(
        ApplicationSingleton.getInstance(context).run { languageLogger.getLanguage() }
    )

    val membershipIds: MutableLiveData<List<Int>> = MutableLiveData()

    /**
     * Nothing is queried until membershipIds gets a value, and a new id list replaces the previous
     * query's source.
     */
    private val membershipWithPrograms: LiveData<List<MembershipWithPrograms>> =
        Transformations.switchMap(membershipIds) {
            ApplicationSingleton.getInstance(context).run { repository.getRegisteredPrograms(it) }
        }

    /**
     * A program shared by several memberships appears once, with its first occurrence kept:
     * programs [1, 2] and [2, 3] give [1, 2, 3].
     */
    private val registeredPrograms: LiveData<List<Program>> =
        Transformations.map(membershipWithPrograms) { memberships ->
            memberships.flatMap { it.programs }.distinctBy { it.programId }
        }

    val languagePrograms: MediatorLiveData<List<Program>?> = registeredPrograms
        .combineIntoMediator(language) { programs, language ->
            programs?.filter { it.programLanguage == language }
        }

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The cast throws if a different ViewModel class is requested. The view model outlives
            // the activity, so it gets the application context.
            return modelClass.cast(HomeViewModel(context.applicationContext))
        }
    }

}
