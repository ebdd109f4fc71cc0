/*
 * A TitlePageIndicator whose touch input can be switched off with setPagingEnabled, and which
 * swallows an IllegalArgumentException thrown while filtering touches.
 */
package sg.qi.slick.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.viewpagerindicator.TitlePageIndicator

class CustomTitlePageIndicator : TitlePageIndicator {
    private var pagingEnabled = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * While paging is disabled, the super call is skipped and every touch is rejected; an
     * IllegalArgumentException from super is printed and the touch is rejected.
     */
    override fun onFilterTouchEventForSecurity(event: MotionEvent?): Boolean {
        return try {
            pagingEnabled && super.onFilterTouchEventForSecurity(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }

    }

    fun setPagingEnabled(b: Boolean) {
        pagingEnabled = b
    }
}
