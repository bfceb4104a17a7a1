package ca.zalnobex.onestoryaday.data.local.sharedpref

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 *  Store Web Server Session Data
 */
class SessionLogger(context: Context) {

    companion object {
        private const val PREF_NAME = "WebSessionPreferences"
        private const val TOKEN_KEY = "TokenKey"
        private const val AUTO_LOGIN_KEY = "AutoLoginKey"
        private const val USER_ID_KEY = "UserIdKey"
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val sharedPreferencesEditor: SharedPreferences.Editor = sharedPreferences.edit()

    /**
     * SET TOKEN FUNCTION
     * Set the current bearer token. If null, this will delete the token.
     */
    fun setToken(token: String?) {
        // Logs only whether a token is present, never its value.
        Log.d("Token Changed", if (token != null) "set" else "null")
        // Android treats a null string here as removing the key, so getToken then returns null.
        sharedPreferencesEditor.putString(TOKEN_KEY, token).commit()
    }

    /**
     * GET Token Function
     * @return the current bearer token
     */
    fun getToken() : String? {
        return sharedPreferences.getString(TOKEN_KEY, null)
    }

    /**
     * SET AUTO LOGIN FUNCTION
     * Set the current auto login status
     */
    fun setAutoLogin(autoLogin: Boolean) {
        sharedPreferencesEditor.putBoolean(AUTO_LOGIN_KEY, autoLogin).commit()
    }

    /**
     * GET AUTO LOGIN Function
     * @return the current auto login status
     */
    fun isAutoLogin() : Boolean {
        return sharedPreferences.getBoolean(AUTO_LOGIN_KEY, false)
    }

    /**
     * SET USER ID FUNCTION
     * Set the logged in users id
     */
    fun setUserId(id: Int?) {
        // Null is stored as 0, the same value getUserId returns when nothing is stored.
        sharedPreferencesEditor.putInt(USER_ID_KEY, id ?: 0).commit()
    }

    /**
     * GET USER ID Function
     * @return the currently logged in users wordpress id
     */
    fun getUserId() : Int {
        return sharedPreferences.getInt(USER_ID_KEY, 0)
    }

    /**
     * KILL BEARER TOKEN
     * This will "log out" the user and prohibit access to any data that required authentication.
     */
    fun logout() {
        // Each call commits on its own, so the three writes are not applied as one change.
        setToken(null)
        setUserId(null)
        setAutoLogin(false)
    }
}
