package ca.zalnobex.onestoryaday.ui.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.util.raiseBottomSheetAboveNavigationButtons
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet asking whether to enable auto-login; either button stores the answer and closes the
 * sheet.
 */
class AutoLoginDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Tag under which the sheet is shown through the fragment manager.
         */
        val TAG: String = AutoLoginDialog::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_auto_login_option, container,  false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.raiseBottomSheetAboveNavigationButtons()

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<Button>(R.id.auto_login_positive_button).setOnClickListener {
            setAutoLogin(true)
        }

        view.findViewById<Button>(R.id.auto_login_negative_button).setOnClickListener {
            setAutoLogin(false)
        }

    }

    private fun setAutoLogin(autoLogin: Boolean) {
        // Sets the auto-login option in the application singleton, and dismiss the dialog
        // A false answer is stored too, but MainActivity shows this sheet whenever auto-login is
        // off, so declining brings it back on its next onCreate.
        ApplicationSingleton.getInstance(requireContext()).sessionLogger.setAutoLogin(autoLogin)
        dismiss()
    }
}
