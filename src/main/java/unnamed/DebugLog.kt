package unnamed

import android.util.Log

/**
 * Debug logging of failures the app only notes (e.g. the server time could not be read).
 */
object DebugLog {
    fun logFailure() {
        Log.d("DebugLog", "failure")
    }

    fun log(message: String) {
        Log.d("DebugLog", message)
    }

    fun warn(message: String) {
        Log.w("DebugLog", message)
    }

    fun logError(throwable: Throwable, message: String?) {
        Log.e("DebugLog", message, throwable)
    }
}

/** The name the screens and the push service log under. */
typealias AppLogger = DebugLog
