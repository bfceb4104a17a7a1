/*
 * Carries the editor type chosen for the account editor screen and converts it to and from a
 * Bundle under the key "editorType". toBundle stores it by the interface that EditorType
 * implements. fromBundle reads it back, and throws if the key is missing or the value is null.
 */
package ca.zalnobex.onestoryaday.ui.myaccount

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class MyAccountEditorFragmentArgs(
    val editorType: MyAccountEditorFragment.EditorType
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // A Kotlin enum is not Parcelable, but it is Serializable through java.lang.Enum, so
        // EditorType takes the putSerializable branch.
        if (Parcelable::class.java.isAssignableFrom(MyAccountEditorFragment.EditorType::class.java)) {
            result.putParcelable("editorType", this.editorType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MyAccountEditorFragment.EditorType::class.java)) {
            result.putSerializable("editorType", this.editorType as Serializable)
        } else {
            throw UnsupportedOperationException(MyAccountEditorFragment.EditorType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyAccountEditorFragmentArgs {
            // Lets the bundle load app classes such as EditorType when it unmarshals the stored
            // value.
            bundle.classLoader = MyAccountEditorFragmentArgs::class.java.classLoader
            val __editorType : MyAccountEditorFragment.EditorType?
            if (bundle.containsKey("editorType")) {
                if (Parcelable::class.java.isAssignableFrom(MyAccountEditorFragment.EditorType::class.java) ||
                        Serializable::class.java.isAssignableFrom(MyAccountEditorFragment.EditorType::class.java)) {
                    // The nullable cast lets a stored null through, so the check below gives a
                    // clear error.
                    __editorType = bundle.get("editorType") as MyAccountEditorFragment.EditorType?
                } else {
                    throw UnsupportedOperationException(MyAccountEditorFragment.EditorType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__editorType == null) {
                    throw IllegalArgumentException("Argument \"editorType\" is marked as non-null but was passed a null value.")
                }
            } else {
                // No default exists, so an absent key fails instead of falling back to some
                // editor.
                throw IllegalArgumentException("Required argument \"editorType\" is missing and does not have an android:defaultValue")
            }
            return MyAccountEditorFragmentArgs(__editorType)
        }
    }
}
