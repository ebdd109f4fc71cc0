/*
 * Passes activity pause and resume events from the application lifecycle callbacks to one
 * ForegroundListener and ignores every other lifecycle event. It receives nothing until it is
 * registered with the Application.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ForegroundTracker(
        private val listener: ForegroundListener
) : Application.ActivityLifecycleCallbacks {

    interface ForegroundListener {
        fun onPaused()

        fun onResumed()
    }

    override fun onActivityPaused(activity: Activity) {
        // This fires for every activity, so moving between two of the app's activities produces a
        // pause followed by a resume.
        listener.onPaused()
    }

    override fun onActivityResumed(activity: Activity) {
        listener.onResumed()
    }

    override fun onActivityCreated(p0: Activity, p1: Bundle?) {
    }

    override fun onActivityDestroyed(p0: Activity) {
    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
    }

    override fun onActivityStarted(p0: Activity) {
    }

    override fun onActivityStopped(p0: Activity) {
    }
}
