/*
 * Hosts one account editor as a child fragment and saves its edits through the repository.
 * onViewCreated reuses the child that childFragmentManager restored, or builds the one that
 * matches args.editorType. It then wires Cancel to go back, and wires Save to read the child's
 * view model, call the matching repository save and navigate up. onStart ties the Save button's
 * enabled and focusable state to the child's isAllOK, so it relies on fragment and saveButton
 * having been set in onViewCreated first.
 */
package ca.zalnobex.onestoryaday.ui.myaccount

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.data.network.entity.Student
import ca.zalnobex.onestoryaday.ui.myaccount.editor.EditAddressFragment
import ca.zalnobex.onestoryaday.ui.myaccount.editor.EditEmailFragment
import ca.zalnobex.onestoryaday.ui.myaccount.editor.EditNameFragment
import ca.zalnobex.onestoryaday.ui.myaccount.editor.EditPasswordFragment
import ca.zalnobex.onestoryaday.ui.myaccount.editor.EditorBaseFragment

class MyAccountEditorFragment : Fragment(R.layout.fragment_my_account_editor) {
    /**
     * The four kinds of account edit; each one picks both the child editor class and the
     * repository save call.
     */
    enum class EditorType { EDIT_NAME, EDIT_EMAIL, EDIT_PASSWORD, EDIT_ADDRESS }

    /**
     * The navArgs delegate parses the arguments bundle through
     * MyAccountEditorFragmentArgs.fromBundle on first access, so a missing editorType fails there.
     */
    private val args: MyAccountEditorFragmentArgs by navArgs()

    /**
     * Star-projected because the child's type argument differs per editor; only viewModel.isAllOK
     * is read through this type, and the save listener casts to the concrete class.
     */
    private lateinit var fragment: EditorBaseFragment<*>
    /**
     * Kept as a field because onStart, not just onViewCreated, updates this button.
     */
    private lateinit var saveButton: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val repository = ApplicationSingleton.getInstance(requireContext()).repository

        // This `when` must cover every EditorType. A new type also needs a branch in the save
        // listener below.
        // A recreated screen gets its editor back from childFragmentManager, edits included.
        val restored = childFragmentManager.findFragmentById(R.id.my_account_editor_frame_layout) as EditorBaseFragment<*>?
        fragment = restored ?: when (args.editorType) {
            EditorType.EDIT_NAME -> EditNameFragment()
            EditorType.EDIT_EMAIL -> EditEmailFragment()
            EditorType.EDIT_PASSWORD -> EditPasswordFragment()
            EditorType.EDIT_ADDRESS -> EditAddressFragment()
        }

        // Only a new child is added, because adding a restored one again would fail as it is
        // already added; commit runs later, not at once.
        if (restored == null) childFragmentManager.beginTransaction().add(R.id.my_account_editor_frame_layout, fragment).commit()

        view.findViewById<Button>(R.id.my_account_editor_cancel_button).setOnClickListener {
            // Leaves without calling the repository, so the child's edits are dropped.
            findNavController().navigateUp()
        }

        saveButton = view.findViewById(R.id.my_account_editor_save_button)
        saveButton.setOnClickListener {
            when (args.editorType) {
                // These casts hold because `fragment` was built, or restored, from the same
                // args.editorType.
                EditorType.EDIT_NAME -> (fragment as EditNameFragment).viewModel.run {
                    // The given and family names are read from the view model when Save is
                    // clicked, not when the screen was built.
                    repository.saveName(
                        Student.Name(
                            editNameGiven.value,
                            editNameFamily.value
                        )
                    )
                }
                EditorType.EDIT_EMAIL -> (fragment as EditEmailFragment).viewModel.run {
                    repository.saveEmail(editEmail.value)
                }
                EditorType.EDIT_PASSWORD -> (fragment as EditPasswordFragment).viewModel.run {
                    repository.savePassword(editPassword.value)
                }
                EditorType.EDIT_ADDRESS -> (fragment as EditAddressFragment).viewModel.run {
                    repository.saveAddress(
                        Student.Address(
                            editAddressStreet.value,
                            editAddressExtended.value,
                            editAddressLocality.value,
                            editAddressRegion.value,
                            editAddressPostalCode.value,
                            editAddressCountry.value
                        )
                    )
                }
            }
            // Runs after the save call returns for every editor type.
            findNavController().navigateUp()
        }
    }

    override fun onStart() {
        super.onStart()
        // isAllOK drives the enabled state. Focusability follows it so that a disabled Save button
        // cannot take focus either. The observer of an earlier start is dropped first.
        fragment.viewModel.isAllOK.removeObservers(viewLifecycleOwner)
        // Bound to viewLifecycleOwner, so the observer goes away with the view; LiveData sends any
        // current value on start, so a false isAllOK disables Save right away.
        fragment.viewModel.isAllOK.observe(viewLifecycleOwner, Observer { allOK ->
            saveButton.isEnabled = allOK
            saveButton.isFocusable = allOK
            saveButton.isFocusableInTouchMode = allOK
        })
    }
}
