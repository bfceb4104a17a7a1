/*
 * Shows the language list in an alert dialog and writes the picked index back to the activity's
 * HomeViewModel, so the home screen and this dialog share one language value. The adapter marks
 * the row whose position equals the current language. A click on a row sets the value and
 * dismisses the dialog, while Cancel closes it with the language unchanged.
 */
package ca.zalnobex.onestoryaday.ui.home

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.util.NullActivityForSharedViewModelException

/**
 * Display a single AlertDialog for when the user decides to change the language.
 *
 */
class LanguageChangeDialog : DialogFragment(), LanguageAdapter.Listener {

    companion object {
        val TAG: String = LanguageChangeDialog::class.java.simpleName
    }

    private val viewModel: HomeViewModel by activityViewModels { HomeViewModel.Factory(requireContext()) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_change_language, null)
        view.findViewById<RecyclerView>(R.id.language_recyclerview).apply{
            layoutManager = LinearLayoutManager(context)
            // The language must already hold a value here, as the !! throws otherwise.
            adapter = LanguageAdapter(requireContext(), this@LanguageChangeDialog, viewModel.language.value!!)
        }

        return activity?.let {
            AlertDialog.Builder(it).run {
                setView(view)
                setNegativeButton(R.string.cancel_text) { d, _ -> d.cancel() }

                create()
            }
        } ?: throw NullActivityForSharedViewModelException(TAG)
    }

    override fun onLanguageClick(position: Int) {
        // A row's position is used directly as the language value, the same index the adapter
        // compares against to mark the selected row.
        viewModel.language.value = position
        dialog?.dismiss()
    }

}
