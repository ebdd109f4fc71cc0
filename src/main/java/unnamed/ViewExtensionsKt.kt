package unnamed

import android.view.View

/**
 * Wraps View's setOnClickListener in a ThrottledClickListener
 */
fun View.setCustomOnClickListener(onClick: (View) -> Unit) {
    // This replaces any existing click listener; throttling is left to ThrottledClickListener.
    setOnClickListener(ThrottledClickListener { onClick(it) })
}
