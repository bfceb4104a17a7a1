package ca.zalnobex.onestoryaday.ui.myaccount.editor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import ca.zalnobex.onestoryaday.ui.myaccount.editor.viewmodel.EditorBaseViewModel
import ca.zalnobex.onestoryaday.util.afterTextChanged
import com.google.android.material.textfield.TextInputLayout

/**
 * Base of the account editors. The view model is attached as soon as the fragment is attached, so
 * a host can read it before this fragment's view exists.
 */
abstract class EditorBaseFragment<VM : EditorBaseViewModel>(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    lateinit var viewModel: VM

    abstract fun attachViewModel()

    abstract fun executeOnViews(view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = executeOnViews(view)

    /**
     * Marks the field as required in its hint.
     */
    protected fun TextInputLayout.setRequiredTag() {
        hint = "$hint *"
    }

    /**
     * Binds the field both ways: it starts from [liveData] and writes every change back to it.
     */
    protected fun EditText.setUp(liveData: MutableLiveData<String?>) {
        setText(liveData.value)
        afterTextChanged { liveData.value = it }
    }
}
