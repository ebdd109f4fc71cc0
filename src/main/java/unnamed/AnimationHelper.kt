/*
 * Both methods run the fade through the private animate helper, which calls onEnd from the
 * animation listener. Showing makes the view visible before it fades in, and hiding marks it GONE
 * only after the fade-out has ended.
 */
package unnamed

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import sg.qi.slick.R

/**
 * Fades a view in or out; the callback runs when the animation ends.
 */
object AnimationHelper {

    fun showView(view: View, onEnd: () -> Unit) {
        view.visibility = View.VISIBLE
        animate(view, R.anim.fade_in, onEnd)
    }

    fun hideView(view: View, onEnd: () -> Unit) {
        // Waiting for the end keeps the fade-out visible, and onEnd runs after the view is already
        // GONE.
        animate(view, R.anim.fade_out) {
            view.visibility = View.GONE
            onEnd()
        }
    }

    private fun animate(view: View, animationId: Int, onEnd: () -> Unit) {
        val animation = AnimationUtils.loadAnimation(view.context, animationId)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                onEnd()
            }
        })
        view.startAnimation(animation)
    }
}
