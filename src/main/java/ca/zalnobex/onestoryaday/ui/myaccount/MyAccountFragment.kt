/*
 * Shows the student held by ApplicationSingleton and opens the account editor for the field the
 * user taps. The username, name, email and address views are filled only inside the observeOnce
 * callback. The name row, email row, password button and address row each pass one EditorType to
 * openEditor. MyAccountEditorFragment reads that type back from its arguments.
 */
package ca.zalnobex.onestoryaday.ui.myaccount

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.data.network.entity.Student
import ca.zalnobex.onestoryaday.util.observeOnce

class MyAccountFragment: Fragment(R.layout.fragment_my_account) {
    companion object {
        private val TAG = MyAccountFragment::class.java.simpleName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)  {
        val context = requireContext()

        // These views change only when this callback runs, so an edit saved in the editor shows
        // here only if the callback gets a new Student.
        ApplicationSingleton.getInstance(context).student.observeOnce(viewLifecycleOwner, Observer<Student> { student ->
            ((activity as AppCompatActivity).supportActionBar)?.title = student.username

            // When student.name is null, the safe calls pass nulls into the template instead of
            // throwing.
            view.findViewById<TextView>(R.id.my_account_details_name).text =
                resources.getString(R.string.my_account_details_name_template, student.name?.firstName, student.name?.lastName)

            view.findViewById<TextView>(R.id.my_account_details_email).text =
                student.email



            // The six address parts are passed in the order of the template's placeholders, so
            // reordering them moves text into the wrong slots.
            view.findViewById<TextView>(R.id.my_account_details_address).text =
                resources.getString(R.string.my_account_details_address_template,
                    student.address?.addressStreet,
                    student.address?.addressExtended,
                    student.address?.addressLocality,
                    student.address?.addressRegion,
                    student.address?.addressPostalCode,
                    student.address?.addressCountry)
        })

        view.findViewById<LinearLayout>(R.id.my_account_details_name_linearlayout).setOnClickListener {
            openEditor(MyAccountEditorFragment.EditorType.EDIT_NAME)
        }

        view.findViewById<LinearLayout>(R.id.my_account_details_email_linearlayout).setOnClickListener {
            openEditor(MyAccountEditorFragment.EditorType.EDIT_EMAIL)
        }

        // Password is opened from a button rather than a details row.
        view.findViewById<Button>(R.id.my_account_details_change_password_button).setOnClickListener {
            openEditor(MyAccountEditorFragment.EditorType.EDIT_PASSWORD)
        }

        view.findViewById<LinearLayout>(R.id.my_account_details_address_linearlayout).setOnClickListener {
            openEditor(MyAccountEditorFragment.EditorType.EDIT_ADDRESS)
        }

    }

    private fun openEditor(type: MyAccountEditorFragment.EditorType) {
        // The type travels in the navigation action, and the editor screen gets it back as
        // args.editorType.
        findNavController().navigate(MyAccountFragmentDirections.actionEditAccount(type))
    }
}
