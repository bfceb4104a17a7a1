package ca.zalnobex.onestoryaday.util

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale

/**
 * Thrown when a dialog or fragment that shares its view model with the activity has no activity.
 */
class NullActivityForSharedViewModelException(tag: String) :
    IllegalStateException("$tag: no activity to share the view model with")

/**
 * The language names; the index of each is the programLanguage value in the database.
 */
fun getLanguageList() = listOf("English", "Français")

fun getAllCountries(): List<String> =
    Locale.getISOCountries().map { Locale("", it).displayCountry }.sorted()

fun getDrawableFromAssets(context: Context, path: String): Drawable? =
    context.assets.open(path).use { Drawable.createFromStream(it, path) }

fun TextInputLayout.clearError() {
    error = null
    isErrorEnabled = false
}

fun TextInputLayout.enableAndSetError(message: String) {
    isErrorEnabled = true
    error = message
}

/**
 * Calls [action] with the new text after every change.
 */
fun EditText.afterTextChanged(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = action(s.toString())
    })
}

/**
 * A password field falls back to a monospace typeface; this gives it and its hint the typeface
 * that a plain text field gets in [context]'s theme.
 */
fun TextInputLayout.changeTypefaceForPassword(context: Context) {
    val themeTypeface = EditText(context).typeface
    editText?.typeface = themeTypeface
    typeface = themeTypeface
}

/**
 * Pads the bottom sheet of this dialog by the navigation bar's height, so that its buttons stay
 * above the navigation buttons.
 */
fun Dialog.raiseBottomSheetAboveNavigationButtons() {
    setOnShowListener {
        findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
            ViewCompat.setOnApplyWindowInsetsListener(sheet) { view, insets ->
                view.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
                insets
            }
            ViewCompat.requestApplyInsets(sheet)
        }
    }
}
