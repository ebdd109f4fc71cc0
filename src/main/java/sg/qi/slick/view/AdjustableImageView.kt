package sg.qi.slick.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView

/**
 * An image view that functions like an ImageView, with the exception that with [setAdjustViewBounds]
 * it scales one side to keep the drawable's aspect ratio, and does not clamp that side
 * when a parent view is a [ViewGroup] which [shouldDelayChildPressedState]
 *
 * @see ViewGroup.shouldDelayChildPressedState
 * @see [android.widget.ImageView]
 */
class AdjustableImageView : ImageView {
    /**
     * Mirrors the flag given to setAdjustViewBounds so that onMeasure can read it.
     */
    var mAdjustViewBounds: Boolean = false

    /**
     * see also [android.widget.ImageView.setAdjustViewBounds]
     */
    override fun setAdjustViewBounds(adjustViewBounds: Boolean) {
        mAdjustViewBounds = adjustViewBounds
        super.setAdjustViewBounds(adjustViewBounds)
    }

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
            super(context, attrs, defStyle)

    /**
     * Walks up the ancestors and returns true if any ViewGroup delays child pressed state. It
     * stops at the first parent that is not a ViewGroup.
     */
    fun hasPressDelayingParent(): Boolean {
        var parent: ViewParent? = parent
        while (parent is ViewGroup) {
            if (parent.shouldDelayChildPressedState()) {
                return true
            }
            parent = parent.parent
        }
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = drawable
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Only when exactly one side is EXACTLY is the other side derived from the drawable's
        // aspect ratio; every other case uses ImageView's own measuring.
        if (mAdjustViewBounds) {
            val dWidth = drawable.intrinsicWidth
            val dHeight = drawable.intrinsicHeight
            val heightSize: Int
            val widthSize: Int
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            heightSize = MeasureSpec.getSize(heightMeasureSpec)
            widthSize = MeasureSpec.getSize(widthMeasureSpec)

            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                // set the width so as to maintain aspect ratio based on height
                val w = heightSize * dWidth / dHeight

                // Under a press-delaying ancestor, the derived width is kept even if it exceeds
                // the offered width. Otherwise it is capped at widthSize. For example, a height of
                // 300 with a 200x100 drawable gives w = 600; with widthSize 400, the width is
                // capped to 400.
                if (hasPressDelayingParent()) {
                    setMeasuredDimension(w, heightSize)
                } else {
                    setMeasuredDimension(
                        Math.min(widthSize, w),
                        Math.min(heightSize, heightSize)
                    )
                }
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // set the height so as to maintain aspect ratio based on width
                val h = widthSize * dHeight / dWidth

                // Same rule with the sides swapped: the derived height is uncapped only under a
                // press-delaying ancestor. Integer division truncates, so width 100 with a 3x2
                // drawable gives 66.
                if (hasPressDelayingParent()) {
                    setMeasuredDimension(widthSize, h)
                } else {
                    setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(h, heightSize))
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
