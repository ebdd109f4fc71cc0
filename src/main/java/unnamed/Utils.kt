package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.util.UUID

object Utils {
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * The phone's id as the back end knows it: derived from ANDROID_ID once, then kept in
     * preferences.
     */
    fun getDeviceId(context: Context, preferences: SharedPreferences): UUID {
        preferences.getString(KEY_DEVICE_ID, null)?.let { return UUID.fromString(it) }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val deviceId = if (androidId.isNullOrEmpty()) UUID.randomUUID() else UUID.nameUUIDFromBytes(androidId.toByteArray())
        preferences.edit().putString(KEY_DEVICE_ID, deviceId.toString()).apply()
        return deviceId
    }
}
