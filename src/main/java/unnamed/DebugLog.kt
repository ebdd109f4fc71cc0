package unnamed

import android.util.Log

/**
 * Debug logging of failures the app only notes (e.g. the server time could not be read).
 */
object DebugLog {
    fun logFailure() {
        Log.d("DebugLog", "failure")
    }
}
