/*
 * A frame view that shows one of several connection states, where each state sets the image,
 * caption, visibility and clickability of an inflated child layout. setState sends a
 * CircularStates value to the matching show method and then reports the resulting currentState to
 * onStateChangeListener. setStates and processStates play a sequence of states in order, and a
 * DONOTHING_500MS entry pauses the sequence for DELAY milliseconds on a Handler. The child views
 * are looked up in the constructor and again in onFinishInflate, and the show methods depend on
 * that lookup.
 */
package sg.qi.slick.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import java.util.Stack
import sg.qi.slick.R
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

/**
 * Connecting view
 */
class CircularConnectViewV2 : FrameLayout {
    /**
     * Only the show, error, success and hide methods change this; showIdle leaves it alone, so the
     * constructor's SHOW_CONNECT stays until one of them runs.
     */
    var currentState: CircularStates
        private set

    private lateinit var imgStateView: AppCompatImageView
    private lateinit var imgStateText: AppCompatTextView

    /**
     * the state change listener
     */
    var onStateChangeListener: ((CircularStates) -> Unit)? = null

    /**
     * Length in milliseconds of each DONOTHING_500MS pause in processStates.
     */
    val DELAY = 500L

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        currentState = CircularStates.SHOW_CONNECT
        // Adds the child layout into this frame and looks up the children. They are looked up
        // again in onFinishInflate.
        inflateLayout(context)
        getViews()
    }

    private fun getViews() {
        imgStateView = this.findViewById<AppCompatImageView>(R.id.imgStateView)
        imgStateText = this.findViewById(R.id.imgStateText)
    }

    /**
     * With no argument (0) the caption is hidden; any other value is made visible and passed to
     * setText.
     */
    private fun setStateText(resId: Int = 0) {
        if (resId == 0) {
            imgStateText.visibility = View.GONE
        } else {
            imgStateText.visibility = View.VISIBLE
            imgStateText.setText(resId)
        }
    }

    /**
     * Only showConnect makes the view tappable; the loading, success and error paths call
     * disableTouch instead.
     */
    fun enableTouch() {
        isClickable = true
        isFocusable = true
    }

    fun disableTouch() {
        isClickable = false
        isFocusable = false
    }

    /**
     * A new progress drawable is built and started on every call, replacing whatever image was
     * shown.
     */
    fun startLoadingAnimation() {
        val progressDrawable = CircularProgressDrawable(context).apply {
            // set all properties
            strokeWidth = 10f
            centerRadius = 0f
            setColorSchemeColors(ContextCompat.getColor(context, 2131034161))
            backgroundColor = ContextCompat.getColor(context, android.R.color.transparent)
        }
        imgStateView.setImageDrawable(progressDrawable)
        progressDrawable.start()
    }

    fun show() {
        visibility = VISIBLE
    }

    /**
     * After XML inflation the children are looked up again and the idle image and caption are
     * applied, without changing currentState.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        getViews()
        showIdle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode)
        val count = childCount
        for (i in 0 until count) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * When window focus returns during LOADING, setState(LOADING) runs again, which rebuilds and
     * starts the spinner and notifies the listener a second time.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (hasWindowFocus) {
            if (currentState == CircularStates.LOADING) {
                setState(CircularStates.LOADING)
            }
        } else {
            if (currentState == CircularStates.LOADING) {
            }
        }
    }

    fun showError() {
        currentState = CircularStates.ERROR
        disableTouch()
        show()
        setStateText()
        resetAndShowImage(2131165297)
    }

    fun hide() {
        currentState = CircularStates.HIDE
        visibility = GONE
    }

    /**
     * Sets the image and caption and stores the same number as the image view's tag; it changes
     * neither currentState, touch handling nor visibility.
     */
    fun showIdle() {
        imgStateView.setImageResource(2131165298)
        setStateText(2131820631)
        imgStateView.tag = 2131165298
    }

    fun showLoading() {
        currentState = CircularStates.LOADING
        disableTouch()
        show()
        setStateText(2131820632)
        startLoadingAnimation()
    }

    fun showConnect() {
        currentState = CircularStates.SHOW_CONNECT
        setStateText(2131820631)
        enableTouch()
        showIdle()
        show()
    }

    fun showSuccess() {
        currentState = CircularStates.SUCCESS
        disableTouch()
        show()
        setStateText()
        resetAndShowImage(2131165299)
    }

    /**
     * NOT_SUPPORTED is drawn like ERROR, and because showError sets currentState to ERROR, the
     * listener receives ERROR for it. DONOTHING_500MS falls into the empty branch, so nothing
     * changes, but the listener is still called with the unchanged currentState.
     */
    fun setState(state: CircularStates) {
        when (state) {
            CircularStates.SHOW_CONNECT -> showConnect()
            CircularStates.LOADING -> showLoading()
            CircularStates.SUCCESS -> showSuccess()
            CircularStates.ERROR -> showError()
            CircularStates.NOT_SUPPORTED -> showError()
            CircularStates.HIDE -> hide()
            else -> {
            }
        }

        onStateChangeListener?.invoke(currentState)
    }

    /**
     * States are pushed in reverse so the first argument ends on top and runs first. For example,
     * (LOADING, DONOTHING_500MS, SUCCESS) pushes SUCCESS, the pause, then LOADING, so LOADING
     * shows now and SUCCESS shows 500 ms later. onComplete always receives true.
     */
    fun setStates(
        onComplete: (Boolean) -> Unit,
        vararg states: CircularStates
    ) {
        val stack = Stack<CircularStates>()
        for (i in states.size - 1 downTo 0) {
            stack.push(states[i])
        }

        processStates(stack) { onComplete(true) }
    }

    /**
     * Consumes the given stack from the top and mutates it. Ordinary states are applied and popped
     * at once, recursing until a pause or the end. After a pause the rest runs later from the
     * Handler, and onComplete fires only once the stack is empty, immediately if it starts empty.
     */
    fun processStates(
        stack: Stack<CircularStates>,
        onComplete: (Boolean) -> Unit
    ) {
        fun processNext(stateStack: Stack<CircularStates>) {
            if (stateStack.size > 0) {
                // Set the state
                // Prepare to remove the state from the stack
                when (stateStack.peek()) {
                    CircularStates.DONOTHING_500MS -> {
                        // run handler
                        Handler().postDelayed({
                            stateStack.pop()
                            processNext(stateStack)
                        }, DELAY)
                    }
                    else -> {
                        val state = stateStack.peek()
                        setState(state)
                        // Once the set is run, remove it from the stack
                        stateStack.pop()
                        // Then, move on to the next
                        processNext(stateStack)
                    }
                }
            } else if (stateStack.isEmpty()) {
                // If the stack is empty, that means we have no more states
                onComplete(true)
            }
        }

        processNext(stack)
    }

    /**
     * Because this frame is passed as the root, the inflated views are attached under it as
     * children.
     */
    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(2131492910, this)
    }

    /**
     * The image change is posted to the main looper and skipped if currentState has changed by
     * then. For example, after showError then showSuccess, the error post sees SUCCESS and does
     * nothing. Setting 0 first makes ImageView apply resId even when it equals the current
     * resource.
     */
    fun resetAndShowImage(resId: Int) {
        val stateAtPost = currentState
        Handler(Looper.getMainLooper())
            .post {
                if (currentState != stateAtPost) return@post
                imgStateView.setImageResource(0)
                imgStateView.setImageResource(resId)
            }
    }

    /**
     * DONOTHING_500MS has meaning only inside processStates, where it acts as a pause rather than
     * a visible state.
     */
    enum class CircularStates {
        SHOW_CONNECT,
        LOADING,
        SUCCESS,
        ERROR,
        NOT_SUPPORTED,
        HIDE,
        DONOTHING_500MS
    }

}
