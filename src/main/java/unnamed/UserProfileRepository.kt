/*
 * Keeps the signed-in user's profile in default SharedPreferences as Gson JSON, loaded once at
 * construction into `user` and rewritten by saveUser after every local change. Network calls go
 * through apiService and ApiErrorTransformer and return a Single; updateProfile alone writes back
 * to the stored profile when the server accepts. Tokens are held twice, inside the profile and
 * under separate keys, both with a "Bearer " prefix that requestLogout strips before sending.
 * logout removes the stored profile, clears the in-memory one and blanks the token keys.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils

import com.google.gson.Gson

import io.reactivex.Single

import sg.qi.slick.retrofit.RetrofitApiService

class UserProfileRepository(private val context: Context, private val apiService: RetrofitApiService) {

    companion object {
        /**
         * Key for the JSON-serialized profile.
         */
        private const val USER_INFO = "user_info"
        /**
         * The LAST_LOGGED keys outlive logout, which never removes them.
         */
        private const val LAST_LOGGED_EMAIL = "last_logged_email"
        private const val LAST_LOGGED_NAME = "last_logged_name"
        private const val LAST_LOGGED_PHONE = "last_logged_phone"
        private const val ACCESS_TOKEN = "accessToken"
        private const val REFRESH_TOKEN = "refreshToken"
    }

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Replaced only by saveUser; the other methods mutate this same object and then save it.
     */
    var user: UserProfile
        private set

    /**
     * Gives this function its own JVM name so it does not clash with the getUser getter generated
     * for the `user` property.
     */
    @JvmName("userProfile")
    fun getUser() = user

    init {
        // With no stored profile the JSON "{}" yields an empty UserProfile object rather than
        // null.
        val json = sharedPreferences.getString(USER_INFO, "{}")
        user = Gson().fromJson(json, UserProfile::class.java)
    }

    fun saveUser(user: UserProfile) {
        this.user = user
        val editor = sharedPreferences.edit()
        editor.putString(USER_INFO, Gson().toJson(user))
        // The last-logged entries are overwritten only when the profile has an email, so a profile
        // without one keeps the previous values.
        if (!TextUtils.isEmpty(user.email)) {
            editor.putString(LAST_LOGGED_EMAIL, user.email)
            editor.putString(LAST_LOGGED_NAME, user.name)
            editor.putString(LAST_LOGGED_PHONE, user.phone)
        }
        // apply writes asynchronously; the in-memory user is already updated before it.
        editor.apply()
    }

    fun logout() {
        // Removes the profile and two session keys but keeps the last-logged email, name and
        // phone.
        sharedPreferences.edit().remove(USER_INFO).apply()
        sharedPreferences.edit().remove("auto_connect_vehicle_id").apply()
        sharedPreferences.edit().remove("user_logging_in").apply()
        AppPreferences.setUserLoggingIn(context, false)
        user.clear()
        clearTokens()
    }

    fun getLastLoggedEmail(): String? {
        // Returns an empty string, not null, when no profile with an email was ever saved.
        return sharedPreferences.getString(LAST_LOGGED_EMAIL, "")
    }

    fun fetchUser(): Single<ApiResponse> {
        return apiService.getUser()
            .compose(ApiErrorTransformer())
    }

    fun requestLogout(): Single<ApiResponse> {
        // The stored token carries the "Bearer " prefix from storeTokens, which is stripped before
        // sending; an empty string is sent if none was stored.
        val refreshToken = sharedPreferences.getString(REFRESH_TOKEN, "")!!
        val logoutRequestModel = LogoutRequest(refreshToken.removePrefix("Bearer "))
        return apiService.logout(logoutRequestModel)
            .compose(ApiErrorTransformer())
    }

    fun resetPassword(token: String, password: String): Single<ApiResponse> {
        val resetPasswordRequest = ResetPasswordRequest(password)
        return apiService.resetPassword(token, resetPasswordRequest)
            .compose(ApiErrorTransformer())
    }

    fun storeTokens(accessToken: String, refreshToken: String) {
        val profile = this.user
        // The profile and the separate keys hold prefixed tokens, but SlickManager gets the raw
        // ones.
        profile.accessToken = "Bearer $accessToken"
        profile.refreshToken = "Bearer $refreshToken"
        // saveUser persists the profile with both prefixed tokens before the separate keys are
        // written.
        saveUser(profile)

        val editor = sharedPreferences.edit()
        editor.putString(ACCESS_TOKEN, profile.accessToken)
        editor.putString(REFRESH_TOKEN, profile.refreshToken)
        editor.apply()
        SlickManager.setToken(AuthToken(accessToken, refreshToken))
    }

    fun requestPasswordReset(email: String, companyId: String): Single<ApiResponse> {
        return apiService.requestPassword(EmailForResetPasswordRequestModel(email, companyId))
                .compose(ApiErrorTransformer())
    }

    fun login(email: String, password: String, companyId: String, mobileDeviceId: String): Single<ApiResponse> {
        val loginRequest = LoginRequest(email, password, companyId, mobileDeviceId)
        return apiService.login(loginRequest).compose(ApiErrorTransformer())
    }

    fun saveUserFromList(userList: ArrayList<ProfileDetail>) {
        // Only the first entry is used, and an empty list leaves the profile unchanged; a null
        // name or phone becomes an empty string.
        if (!userList.isEmpty()) {
            val profile = this.user
            profile.email = userList[0].email
            profile.name = userList[0].name ?: ""
            profile.id = userList[0].id
            profile.phone = userList[0].phone ?: ""
            profile.imageUrl = userList[0].imageUrl
            saveUser(profile)
        }
    }

    fun updateProfile(username: String, phone: String, onError: ((ErrorRecord) -> Unit)?): Single<ApiResponse> {
        val profile = this.user
        val request = UpdateProfileRequestModel(username, phone)
        // The profile is captured now, so the fields written on success go to the object that was
        // current when the call was built.
        return apiService.updateUserProfile(profile.id, request)
            .compose(ApiErrorTransformer())
            .doOnSuccess {
                if (it.isSuccess) {
                    profile.name = username
                    profile.phone = phone
                    saveUser(profile)
                } else if (it.data is ErrorRecord) {
                    onError?.invoke(it.data as ErrorRecord)
                }
            }
    }

    fun changePassword(currentPassword: String, newPassword: String): Single<ApiResponse> {
        val profile = this.user
        // newPassword is sent twice, as both the new value and its confirmation.
        return apiService.changePassword(ChangePasswordRequestModel(profile.email, currentPassword, newPassword, newPassword))
                .compose(ApiErrorTransformer())
    }

    private fun clearTokens() {
        val editor = sharedPreferences.edit()
        // Tokens are blanked to empty strings rather than removed, matching the "" default that
        // requestLogout reads.
        editor.putString(ACCESS_TOKEN, "")
        editor.putString(REFRESH_TOKEN, "")
        editor.apply()
    }
}
