/*
 * All three levels share the tag "Slick", and logError passes the throwable so its stack trace is
 * logged.
 */
package unnamed

import android.util.Log

/**
 * The app's debug log.
 */
object AppLogger {
    private const val TAG = "Slick"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun logError(error: Throwable, message: String?) {
        Log.e(TAG, message, error)
    }
}
