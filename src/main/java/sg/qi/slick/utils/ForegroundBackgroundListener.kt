package sg.qi.slick.utils

import androidx.lifecycle.Lifecycle
import unnamed.qb
import unnamed.wb

class ForegroundBackgroundListener : qb {
    /**
     * Set true by startSomething and false by stopSomething; false until the first start event.
     */
    var foreground = false
    @wb(Lifecycle.Event.ON_START)
    fun startSomething() {
        foreground = true
    }

    @wb(Lifecycle.Event.ON_STOP)
    fun stopSomething() {
        foreground = false
    }
}
