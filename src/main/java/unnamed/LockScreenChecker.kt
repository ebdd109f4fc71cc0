/*
 * Reports whether the device has a secure lock screen, choosing the check by build flavor and API
 * level; each platform lookup falls back to false when the service or setting is unavailable.
 */
package unnamed

import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import sg.qi.slick.BuildConfig

object LockScreenChecker {

    fun isScreenLockEnabled(context: Context): Boolean {
        return when {
            // The dev flavor always reports a lock as present, so no platform check runs there.
            BuildConfig.FLAVOR == "dev" -> true
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> isDeviceSecure(context)
            else -> isLockPatternEnabled(context) || isKeyguardSecure(context)
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun isKeyguardSecure(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return km?.isKeyguardSecure ?: false
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun isDeviceSecure(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return km?.isDeviceSecure ?: false
    }

    private fun isLockPatternEnabled(context: Context): Boolean {
        try {
            // A stored value of 1 means enabled; a missing setting is caught and treated as
            // disabled.
            return Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCK_PATTERN_ENABLED) == 1
        } catch (ignored: Settings.SettingNotFoundException) {
            return false
        }
    }
}
