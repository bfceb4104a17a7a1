package ca.zalnobex.onestoryaday.ui.login

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ca.zalnobex.onestoryaday.R

class LoginLoadingDialog() : DialogFragment()  {

    /**
     * The message goes in the arguments, so a dialog that Android re-creates keeps it.
     */
    constructor(loadingMessage: String) : this() {
        arguments = Bundle().apply { putString(LOADING_MESSAGE_KEY, loadingMessage) }
    }

    companion object {
        val TAG = LoginLoadingDialog::class.java.simpleName
        private const val LOADING_MESSAGE_KEY = "loading_message"
    }

    private val loadingMessage get() = requireArguments().getString(LOADING_MESSAGE_KEY)

    private lateinit var loadingView: View
    private lateinit var listener: Listener

    interface Listener {
        fun onLoadingCancel()
    }

    override fun onStart() {
        super.onStart()
        // Run in onStart, once the dialog's window holds the view, so the parent chain up to the
        // window root exists.
        forceWrapContent(loadingView)
    }

    /**
     * Sets wrap_content on @param aView and each of its ancestors in the parent hierarchy
     */
    private fun forceWrapContent(aView: View) {
        var view = aView
        var parent: View? = null
        var error = false

        // Traverse up the view hierarchy and continue wrapping matched parents
        while (!error && view.parent != null) {
            view.layoutParams.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            try {
                parent = view.parent as View
            } catch (e: ClassCastException) {
                // Cannot match view up the hierarchy
                error = true
            }

            if (parent != null)
                view = parent
        }

        // Finally request layout with top-level view
        view.requestLayout()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as Listener
        } catch (e: ClassCastException) {
            Log.e(TAG, "ClassCastException upon initializing listener", e)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.LoadingDialogTheme)

        // Inflate and set the layout for the dialog
        // Pass null as the parent view
        val inflater = requireActivity().layoutInflater
        // Inflated with no parent, so AlertDialog supplies the container the view is placed in.
        val view = inflater.inflate(R.layout.dialog_loading, null)
        view.findViewById<TextView>(R.id.loading_dialog_text).text = loadingMessage
        view.findViewById<TextView>(R.id.loading_dialog_cancel_button).setOnClickListener {
            listener.onLoadingCancel()
            // The host is notified before the dialog closes. onLoadingSuccess dismisses without
            // notifying the listener.
            dialog?.cancel()
        }
        loadingView = view

        builder.setView(loadingView)

        return builder.create()
    }

    fun onLoadingSuccess() = dismiss()
}
