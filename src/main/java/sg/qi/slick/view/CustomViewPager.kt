/*
 * A ViewPager whose swiping can be turned off through setPagingEnabled. Both touch entry points
 * return false while it is disabled, and also when the superclass throws IllegalArgumentException.
 */
package sg.qi.slick.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    private var isPagingEnabled: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returning false while disabled means the pager never intercepts, so child views keep the
     * gesture.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            isPagingEnabled && super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The short-circuit skips super entirely while disabled, so the pager does not scroll from
     * touches.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            isPagingEnabled && super.onTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    fun setPagingEnabled(b: Boolean) {
        isPagingEnabled = b
    }
}
