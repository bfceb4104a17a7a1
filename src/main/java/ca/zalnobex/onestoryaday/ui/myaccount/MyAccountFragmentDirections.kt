/*
 * Builds the navigation action that opens the account editor with the chosen editor type as its
 * argument. The companion factory is the only way to create it, and navigation reads the action id
 * and argument Bundle from the returned NavDirections.
 */
package ca.zalnobex.onestoryaday.ui.myaccount

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import ca.zalnobex.onestoryaday.R
import java.io.Serializable

class MyAccountFragmentDirections private constructor() {
    private data class ActionEditAccount(
        val editorType: MyAccountEditorFragment.EditorType
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_edit_account

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked before Serializable, so a type implementing both is put as a
            // Parcelable; a type implementing neither makes getArguments throw.
            if (Parcelable::class.java.isAssignableFrom(MyAccountEditorFragment.EditorType::class.java)) {
                result.putParcelable("editorType", editorType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(MyAccountEditorFragment.EditorType::class.java)) {
                result.putSerializable("editorType", editorType as Serializable)
            } else {
                throw UnsupportedOperationException(MyAccountEditorFragment.EditorType::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        fun actionEditAccount(editorType: MyAccountEditorFragment.EditorType): NavDirections =
            ActionEditAccount(editorType)
    }
}
