package ca.zalnobex.onestoryaday.data.local.sharedpref

import android.content.Context
import android.content.SharedPreferences

/**
 *  Store the Language Preference
 */
class LanguageLogger(context: Context) {

    companion object {
        private const val PREF_NAME = "LanguagePreferences"
        private const val LANGUAGE_KEY = "LanguageKey"
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val sharedPreferencesEditor: SharedPreferences.Editor = sharedPreferences.edit()

    /**
     * SET LANGUAGE FUNCTION
     * Change the language preference to a particular value (the language id)
     */
    fun setLanguage(language: Int) {
        // commit writes synchronously before returning.
        sharedPreferencesEditor.putInt(LANGUAGE_KEY, language).commit()
    }

    /**
     * GET LANGUAGE FUNCTION
     * @return the stored language preference
     */
    fun getLanguage() : Int {
        // Returns 0 when no language was ever set or after clearLanguage.
        return sharedPreferences.getInt(LANGUAGE_KEY, 0)
    }

    /**
     * Clear the language preferences
     */
    fun clearLanguage() {
        // Clears the whole file, which holds only the language key here.
        sharedPreferencesEditor.clear().commit()
    }
}
