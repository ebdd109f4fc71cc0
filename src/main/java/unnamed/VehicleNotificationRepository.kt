/*
 * Keeps notification and auto-connect settings in step across a local config store, app
 * preferences and a remote API. Settings are stored as a JSON list under the key
 * notification.settings. fetchNotificationSettings downloads and saves that list,
 * loadNotificationSettings streams it back as objects, and updateNotificationSettings edits the
 * saved list in place. patchNotificationSettings sends outgoing changes as a JSON body with two
 * sections. Simple key/value configs go only under the shared system id through saveConfigs and
 * loadConfigs.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import sg.qi.slick.retrofit.RetrofitApiService

class VehicleNotificationRepository(private val gson: Gson, private val userConfigDao: UserConfigDao,
                                    private val retrofitApiService: RetrofitApiService) {

    /**
     * Lets through only configs whose value is present and non-empty, so an empty row never
     * reaches JSON parsing.
     */
    object NonEmptyValuePredicate : Predicate<UserSetting> {
        override fun test(config: UserSetting): Boolean {
            return !(config?.value == null || config.value.isEmpty())
        }
    }

    /**
     * A non-null value is written under both the system id and the given user, and null deletes
     * both rows, so the two copies stay alike.
     */
    private fun saveConfig(userId: String, key: String, value: String?): Completable {
        return Completable.fromCallable {
            if (value != null) {
                userConfigDao.insertConfig(UserSetting(SYSTEM_CONFIG_USER_ID, key, value))
                userConfigDao.insertConfig(UserSetting(userId, key, value))
            } else {
                userConfigDao.deleteConfig(SYSTEM_CONFIG_USER_ID, key)
                userConfigDao.deleteConfig(userId, key)
            }
        }
    }

    /**
     * Unlike saveConfig, this touches only the system id, and each null value deletes its key.
     */
    fun saveConfigs(configs: Map<String, String?>): Completable {
        return Completable.fromCallable {
            configs.forEach { (key, value) ->
                value?.let {
                    userConfigDao.insertConfig(UserSetting(SYSTEM_CONFIG_USER_ID, key, it))
                } ?: userConfigDao.deleteConfig(SYSTEM_CONFIG_USER_ID, key)
            }
        }
    }

    /**
     * Keys with no stored row map to null instead of being left out, so the map holds one entry
     * for each requested key.
     */
    fun loadConfigs(vararg keys: String): Maybe<Map<String, String?>> {
        return Maybe.fromCallable {
            val configs = HashMap<String, String?>()
            for (key in keys) {
                configs[key] = userConfigDao.getConfig(SYSTEM_CONFIG_USER_ID, key)?.value
            }
            configs
        }
    }

    fun loadNotificationSettings(user: UserProfile): Flowable<List<NotificationSetting>> {
        val list = object : TypeToken<List<NotificationSetting>>() {}.type
        // Rows that isValidJson rejects emit an empty list instead of failing the stream.
        return userConfigDao.observeConfig(user.id, "notification.settings")
                .filter(NonEmptyValuePredicate)
                .map { config ->
                    if (isValidJson(config.value)) {
                        gson.fromJson<Any>(config.value, list) as List<NotificationSetting>
                    } else {
                        ArrayList<NotificationSetting>()
                    }
                }
    }

    @SuppressLint("CheckResult")
    fun fetchNotificationSettings(context: Context, user: UserProfile, onSuccess: ((Boolean) -> Unit)? = null, onError: ((ErrorRecord) -> Unit)? = null) {
        // onErrorComplete in this chain swallows every error, so neither callback runs for a
        // thrown failure. The parsed list is saved under both the system id and the user.
        retrofitApiService.getNotificationSettings(user.id)
                .map {
                    // onSuccess fires before the body is parsed, so it reports only the HTTP
                    // outcome.
                    if (it.isSuccessful) {
                        onSuccess?.invoke(true)
                        return@map parseNotificationSettings(context, it.body()?.string() ?: "")
                    } else {
                        onError?.invoke(parseErrorResponse(it))
                        // The empty list is still serialized and saved, which replaces the stored
                        // settings with an empty JSON array.
                        return@map ArrayList<NotificationSetting>()
                    }
                }
                .flatMapCompletable { settings ->
                    saveConfig(user.id, "notification.settings", gson.toJson(settings))
                }
                .onErrorComplete()
                .subscribeOn(singleScheduler)
                .observeOn(Schedulers.io())
                .subscribe()
    }

    /**
     * Builds an ErrorRecord from the error body. Its ApiError stays null when there is no body or
     * isValidJson rejects it.
     */
    private fun parseErrorResponse(response: Response<ResponseBody>): ErrorRecord {
        var apiErrorMessage: ApiError? = null
        response.errorBody()?.byteStream()?.run {
            val errorMessage = readStream(this)
            if (isValidJson(errorMessage)) {
                apiErrorMessage = gson.fromJson(errorMessage, ApiError::class.java)
                if (apiErrorMessage is ApiError) {
                    if (apiErrorMessage?.timestamp == null)
                        apiErrorMessage?.timestamp = Date(System.currentTimeMillis())

                    apiErrorMessage?.path = response.raw().request.url.toString()
                    apiErrorMessage?.method = response.raw().request.method
                    apiErrorMessage?.status = response.code()

                    // Codes 401 and 422 are both recast as an invalid token and are not reported.
                    // Other codes keep the HTTP status and go to Logger.
                    if (response.code() == 401 || response.code() == 422) {
                        apiErrorMessage?.status = ErrorCode.InvalidAuthenticationToken.code
                    } else {
                        Logger.reportResponse(apiErrorMessage as ApiError)
                    }
                }
            }
        }

        return ErrorRecord(apiErrorMessage)
    }

    private fun parseNotificationSettings(context: Context, body: String): ArrayList<NotificationSetting> {
        val settings = ArrayList<NotificationSetting>()
        try {
            if (body.isNotEmpty()) {
                // getJSONObject throws on a missing key. If vehicleConnectivity is missing, the
                // notification entries already added are still returned. If data or notification
                // is missing, the result is an empty list.
                val data = JSONObject(body).getJSONObject("data")
                data.getJSONObject("notification").run {
                    parseNotificationJson(context, this, settings)
                }
                data.getJSONObject("vehicleConnectivity").run {
                    // Connectivity entries only update preferences and are not added to the
                    // returned list.
                    parseNotificationJson(context, this)
                }
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        return settings
    }

    /**
     * Each key's value must be an object, or getJSONObject throws JSONException up to
     * parseNotificationSettings. When a list is passed, each key is appended to it as a setting.
     */
    private fun parseNotificationJson(context: Context, json: JSONObject, settings: ArrayList<NotificationSetting>? = null) {
        json.keys().forEach {
            json.getJSONObject(it).run {
                when (it) {
                    "auto_unlock" -> {
                        AppPreferences.setAutoUnlockEnabled(context, optBoolean("isEnabled"))
                    }
                    "auto_connect" -> {
                        // optJSONObject returns null for an absent or JSON-null data field, which
                        // leaves the stored vehicle id unchanged.
                        if (optJSONObject("data") != null) {
                            val vehicleId = getJSONObject("data").optString("vehicleId")
                            AppPreferences.setAutoConnectVehicleId(context, vehicleId)
                        }
                    }
                }
                settings?.add(NotificationSetting(it, optBoolean("isEnabled")))
            }
        }
    }

    fun patchNotificationSettings(user: UserProfile, notifications: ArrayList<NotificationSetting>, vehicleId: String, autoConnectEnabled: Boolean): Single<ApiResponse> {
        return retrofitApiService.patchNotificationSettings(user.id, buildNotificationRequestBody(notifications, vehicleId, autoConnectEnabled))
                .compose(ApiErrorTransformer<Any>())
    }

    /**
     * Example: settings k=false and auto_unlock=true, with vehicle id v1 and auto-connect on, give
     * {notification:{k:{isEnabled:false,data:null}},
     * vehicleConnectivity:{auto_unlock:{isEnabled:true,data:null},
     * auto_connect:{isEnabled:true,data:{vehicleId:v1}}}}. Sections with no entries are left out.
     */
    private fun buildNotificationRequestBody(notifications: ArrayList<NotificationSetting>, autoConnectVehicleId: String, autoConnectEnabled: Boolean): RequestBody {
        var json = JSONObject()
        var notiJson = JSONObject()
        var connJson = JSONObject()

        // These flags record whether each section received an entry, and they decide below which
        // sections are sent.
        var (hasNoti, hasConn) = arrayOf(false, false)

        notifications.forEach { noti ->
            val notiObj = JSONObject()
            notiObj.put("isEnabled", noti.enabled)
            notiObj.put("data", JSONObject.NULL)
            when (noti.key) {
                "auto_unlock" -> {
                    connJson.put(noti.key, notiObj)
                    hasConn = true
                }
                else -> {
                    notiJson.put(noti.key, notiObj)
                    hasNoti = true
                }
            }
        }

        if (hasNoti) json.put("notification", notiJson)
        if (autoConnectVehicleId.isNotEmpty()) {
            val autoJson = JSONObject()
            autoJson.put("isEnabled", autoConnectEnabled)

            // Only an enabled auto-connect carries the vehicle id. Disabling it sends JSON null as
            // data.
            if (autoConnectEnabled) {
                val data = JSONObject()
                data.put("vehicleId", autoConnectVehicleId)
                autoJson.put("data", data)
            } else {
                autoJson.put("data", JSONObject.NULL)
            }
            connJson.put("auto_connect", autoJson)
        }

        if (autoConnectVehicleId.isNotEmpty() || hasConn) json.put("vehicleConnectivity", connJson)

        return RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
    }

    @SuppressLint("CheckResult")
    fun updateNotificationSettings(context: Context, user: UserProfile, notifications: ArrayList<NotificationSetting>) {
        // The store is read synchronously, so this call waits on the DAO in the caller's thread.
        val json = userConfigDao.getConfig(user.id, "notification.settings")?.value
        val list = object : TypeToken<List<NotificationSetting>>() {}.type
        val settings: MutableList<NotificationSetting> = if (isValidJson(json)) {
            gson.fromJson(json, list)
        } else ArrayList()

        for (noti in notifications) {
            // Only the first stored setting with a matching key changes. Keys that are absent from
            // the stored list are not added.
            for (setting in settings) {
                if (noti.key == setting.key) {
                    setting.enabled = noti.enabled
                    break
                }
            }
            // auto_unlock is also mirrored to preferences and passed to logEvent, even when the
            // stored list lacks it.
            if (noti.key == "auto_unlock") {
                val setting = noti.enabled
                AppPreferences.setAutoUnlockEnabled(context, setting)
                if (setting) {
                    logEvent(context, "fast_unlock_on")
                } else {
                    logEvent(context, "fast_unlock_off")
                }
            }
        }

        if (settings.isNotEmpty()) {
            // Nothing is saved when the stored list is empty or could not be parsed. blockingGet
            // waits until both rows are written.
            saveConfig(user.id, "notification.settings", gson.toJson(settings)).blockingGet()
        }
    }

    fun updateAutoConnect(context: Context, vehicleId: String, autoConnectEnabled: Boolean) {
        // An empty vehicle id changes nothing. Disabling stores an empty id instead of removing
        // the preference.
        if (vehicleId.isNotEmpty()) {
            if (autoConnectEnabled) {
                AppPreferences.setAutoConnectVehicleId(context, vehicleId)
                logEvent(context, "auto_connect_on")
            } else {
                AppPreferences.setAutoConnectVehicleId(context, "")
                logEvent(context, "auto_connect_off")
            }
        }
    }

    fun clearUserConfigs() {
        userConfigDao.clearAll()
    }

    companion object {
        /**
         * Owner id for the shared copy of each config, which saveConfig keeps beside the per-user
         * copy.
         */
        private const val SYSTEM_CONFIG_USER_ID: String = ""
    }
}
