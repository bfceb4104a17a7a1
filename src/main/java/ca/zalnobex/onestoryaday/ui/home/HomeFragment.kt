/*
 * Shows the home screen: a button that opens the language dialog and shows the current language,
 * plus a list of programs. The fragment passes the student's enrollment ids from the
 * application-wide student LiveData into the shared view model. It then renders whatever program
 * list that view model publishes. Tapping a program navigates to it, and stopping the fragment
 * saves the chosen language.
 */
package ca.zalnobex.onestoryaday.ui.home

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.data.local.database.entity.Program
import ca.zalnobex.onestoryaday.data.network.entity.Student
import ca.zalnobex.onestoryaday.util.getLanguageList

class HomeFragment : Fragment(R.layout.fragment_home), ProgramListAdapter.ClickListener {
    /**
     * The view model is scoped to the activity, so fragments of the same activity get this same
     * instance; the factory runs only when that instance is first created.
     */
    private val viewModel: HomeViewModel by activityViewModels {
        HomeViewModel.Factory(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // language selection dialog
        val languageButton = view.findViewById<Button>(R.id.program_language_button)
        languageButton.setOnClickListener {
            LanguageChangeDialog().show(childFragmentManager, LanguageChangeDialog.TAG)
        }
        viewModel.language.observe(viewLifecycleOwner, Observer<Int?> {
            // The language code is used as an index into getLanguageList(), so it must lie within
            // that list's range. A null value leaves the button text unchanged.
            it?.let { languageCode ->
                languageButton.text = getLanguageList()[languageCode]
            }
        })

        val programListAdapter =
            ProgramListAdapter(requireContext(), this)

        view.findViewById<RecyclerView>(R.id.program_recyclerview).also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = programListAdapter
        }

        ApplicationSingleton.getInstance(requireContext()).student.observe(
            viewLifecycleOwner,
            Observer<Student> { student ->
                val enrollments = student.enrollments ?: return@Observer
                // A student without enrollments is skipped, so the previous membership ids stay in
                // place rather than being cleared.
                viewModel.membershipIds.value = enrollments
            })
        viewModel.languagePrograms.observe(
            viewLifecycleOwner,
            Observer<List<Program>?> {
                // A null list is ignored, so the adapter keeps its current rows.
                it?.let { programs ->
                    programListAdapter.setAllProgramsList(programs)
                }
            })
    }

    override fun onProgramClick(programId: Int) {
        findNavController().navigate(HomeFragmentDirections.actionOpenProgram(programId))
    }

    override fun onStop() {
        // The current language is saved on every stop, but only when one has been chosen and a
        // session exists: logout clears it before this activity stops, so it must not come back.
        viewModel.language.value?.takeIf {
            ApplicationSingleton.getInstance(requireContext()).sessionLogger.getToken() != null
        }?.let { languageCode ->
            ApplicationSingleton.getInstance(requireContext())
                .languageLogger
                .setLanguage(languageCode)
        }
        super.onStop()
    }
}
