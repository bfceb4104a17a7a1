package ca.zalnobex.onestoryaday.data.local.sharedpref

import android.content.Context
import android.content.SharedPreferences

/**
 *  Store Bookmark Location
 */
class BookmarkLogger(context: Context) {

    companion object {
        private const val PREF_NAME = "BookmarkPreferences"
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * One editor is kept and reused for every write in this file.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor = sharedPreferences.edit()

    /**
     * Store the bookmarked story id for a particular parent story
     */
    fun bookmarkStory(parentStoryId: Int?, storyId: Int) {
        // With no parent story id there is no key, so nothing is stored.
        if (parentStoryId != null) {
            // The parent id as a string is the key. commit writes synchronously.
            sharedPreferencesEditor.putInt(parentStoryId.toString(), storyId).commit()
        }
    }

    /**
     * Get the bookmarked story id for a particular parent story
     */
    fun getBookmark(parentStoryId: Int) : Int {
        // Returns 0 when no bookmark was stored for this parent.
        return sharedPreferences.getInt(parentStoryId.toString(), 0)
    }

    /**
     * Clear all bookmark locations
     */
    fun clearBookmarks() {
        // Removes every key in this preferences file.
        sharedPreferencesEditor.clear().commit()
    }
}
