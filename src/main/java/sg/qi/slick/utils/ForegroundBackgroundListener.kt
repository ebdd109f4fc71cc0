/*
 * Tracks whether an observed lifecycle is between ON_START and ON_STOP, setting foreground to true
 * on start and false on stop.
 */
package sg.qi.slick.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ForegroundBackgroundListener : LifecycleObserver {
    var foreground = false
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startSomething() {
        foreground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopSomething() {
        foreground = false
    }
}
