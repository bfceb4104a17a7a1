/*
 * Lists the titles of one program's stories, taking the program id from the fragment's arguments
 * and observing the program with its stories from the app's repository. Each emission replaces the
 * list's adapter with a new one.
 */
package ca.zalnobex.onestoryaday.ui.program

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.data.local.database.relation.ProgramWithStories

/**
 * The program screen that action_open_program leads to: the titles of the program's stories.
 */
class ProgramFragment : Fragment(R.layout.fragment_program) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the fragment has no arguments; a missing key reads as 0.
        val programId = requireArguments().getInt("programId")
        val storyListView = view.findViewById<ListView>(R.id.program_story_listview)

        ApplicationSingleton.getInstance(requireContext()).repository.getProgramWithStories(programId)
            .observe(viewLifecycleOwner, Observer<ProgramWithStories?> { programWithStories ->
                storyListView.adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_list_item_1,
                    programWithStories?.stories?.map { it.title }.orEmpty()
                )
            })
    }
}
