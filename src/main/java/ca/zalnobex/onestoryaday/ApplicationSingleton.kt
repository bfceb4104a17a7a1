/*
 * Holds one process-wide set of app services built from the application context: a live student, a
 * Volley request queue using a bundled certificate, three shared-preference loggers, and a
 * repository over the local database and network manager. Every service except the student is
 * created lazily on first access. logout resets the student and clears the session, bookmarks and
 * language together.
 */
package ca.zalnobex.onestoryaday

import android.content.Context

import ca.zalnobex.onestoryaday.data.OSADRepository
import ca.zalnobex.onestoryaday.data.local.database.OSADDatabase
import ca.zalnobex.onestoryaday.data.local.sharedpref.BookmarkLogger
import ca.zalnobex.onestoryaday.data.local.sharedpref.LanguageLogger
import ca.zalnobex.onestoryaday.data.local.sharedpref.SessionLogger
import ca.zalnobex.onestoryaday.data.network.NetworkDataManager
import ca.zalnobex.onestoryaday.data.network.entity.Student
import ca.zalnobex.onestoryaday.util.PropertyAwareMutableLiveData
import ca.zalnobex.onestoryaday.util.getSocketFactory

import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley

class ApplicationSingleton(context: Context) {
    val student = PropertyAwareMutableLiveData(Student())

    /**
     * Built on first use, so the certificate resource is read only when the queue is first needed;
     * its socket factory goes to HurlStack with no URL rewriter.
     */
    val requestQueue by lazy {
        val stream = context.resources.openRawResource(R.raw.osad_cert)
        val socketFactory = getSocketFactory(stream)
        Volley.newRequestQueue(context, HurlStack(null, socketFactory))
    }

    val sessionLogger by lazy {
        SessionLogger(context)
    }

    val bookmarkLogger by lazy {
        BookmarkLogger(context)
    }

    val languageLogger by lazy {
        LanguageLogger(context)
    }

    /**
     * Private, so callers reach the database only through repository.
     */
    private val database by lazy {OSADDatabase.getInstance(context)}
    private val networkDataManager by lazy {NetworkDataManager(context)}
    val repository by lazy { OSADRepository(database, networkDataManager) }

    fun logout(){
        student.value = Student()
        sessionLogger.logout()
        bookmarkLogger.clearBookmarks()
        languageLogger.clearLanguage()
    }

    companion object {
        @Volatile private var INSTANCE: ApplicationSingleton? = null

        /**
         * The second null check inside the lock stops a thread that waited from building another
         * instance, and the volatile field makes the stored instance visible to other threads.
         */
        fun getInstance(context: Context): ApplicationSingleton =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ApplicationSingleton(context.applicationContext)
                    .also { INSTANCE = it }
            }
    }

}
