/*
 * Wraps the app's default shared preferences in typed getters and setters for a few flags and
 * vehicle ids, and also holds an in-memory current vehicle. Each setter writes with apply, so the
 * disk write is queued in the background while reads later in the same process already see the new
 * value. Getters fall back to false or an empty string when a key was never written.
 */
package unnamed

import android.content.Context
import android.preference.PreferenceManager

object AppPreferences {
    val instance: AppPreferences get() = this

    /**
     * Held only in memory: unlike the other values it is not persisted, so it is null again after
     * the process restarts.
     */
    var currentVehicle: Vehicle2? = null

    fun isAutoUnlockEnabled(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("auto_unlock_doors", false)
    }

    fun getConnectedVehicleId(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString("connected_vehicle_id", "")
    }

    fun isUserLoggingIn(context: Context?): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("user_logging_in", false)
    }

    fun isVehicleUnlocked(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("vehicle_unlocked", false)
    }

    fun setConnectedVehicleId(context: Context, vehicleId: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("connected_vehicle_id", vehicleId)
            .apply()
    }

    fun setVehicleUnlocked(context: Context, unlocked: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("vehicle_unlocked", unlocked)
            .apply()
    }

    fun setAutoUnlockEnabled(context: Context, enabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("auto_unlock_doors", enabled)
            .apply()
    }

    fun setUserLoggingIn(context: Context?, loggingIn: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("user_logging_in", loggingIn)
            .apply()
    }

    /**
     * Uses its own key, separate from the connected vehicle id, so setting one never changes the
     * other.
     */
    fun setAutoConnectVehicleId(context: Context, vehicleId: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("auto_connect_vehicle_id", vehicleId)
            .apply()
    }

    fun getAutoConnectVehicleId(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString("auto_connect_vehicle_id", "")
    }

}
