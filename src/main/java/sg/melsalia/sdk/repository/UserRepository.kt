/*
 * Keeps the current User in memory and mirrors it as JSON in SharedPreferences under the user_info
 * key. The constructor loads the stored user, and setUser replaces both copies. An optional
 * AuthTokenListener hears about new tokens only when setUser is called with tokenUpdated set.
 */
package sg.melsalia.sdk.repository

import android.content.SharedPreferences
import androidx.annotation.Keep
import androidx.core.content.edit
import com.google.gson.Gson
import sg.melsalia.sdk.model.User
import sg.melsalia.sdk.model.clear
import unnamed.AuthToken
import unnamed.AuthTokenListener

@Keep
class UserRepository(@JvmField val sharedPreferences: SharedPreferences) {

    lateinit var currentUser: User
    @JvmField
    var updateTokenCallback: AuthTokenListener? = null

    init {
        sharedPreferences.run {
            // If nothing is stored, the "{}" default makes Gson build a User with no fields set
            // from JSON, so currentUser is set before any read.
            currentUser = Gson().fromJson(
                getString(userPrefKey, "{}"),
                User::class.java
            )
        }
    }

    val user: User
        get() = currentUser

    fun setUpdateTokenCallback(callback: AuthTokenListener) {
        updateTokenCallback = callback
    }

    fun setUser(user: User, tokenUpdated: Boolean = false) {
        currentUser = user
        sharedPreferences.edit {
            // This literal matches userPrefKey, so the constructor reads back what is written
            // here.
            putString("user_info", Gson().toJson(user))
        }

        if (tokenUpdated) {
            // The listener gets both tokens of the user just stored. If no listener is set,
            // nothing is called.
            updateTokenCallback?.onAuthTokenChanged(AuthToken(user.accessToken, user.refreshToken))
        }
    }

    private fun clearUser() {
        sharedPreferences.edit().remove(userPrefKey).apply()
        currentUser.clear()
    }

    companion object {
        const val userPrefKey = "user_info"
    }
}
