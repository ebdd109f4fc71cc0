/*
 * Forwards a click only once throttleMillis have passed since the last forwarded click, measured
 * with elapsedRealtime; the default is 2500 ms.
 */
package unnamed

import android.os.SystemClock
import android.view.View

class ThrottledClickListener(var throttleMillis: Int = 2500, private val onCustomClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (android.os.SystemClock.elapsedRealtime() - lastClickTime < throttleMillis) {
            return
        }
        lastClickTime = android.os.SystemClock.elapsedRealtime()
        onCustomClick(v)
    }
}
