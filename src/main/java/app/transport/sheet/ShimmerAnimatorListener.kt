/*
 * Reacts to the slide animation's lifecycle on a SlideToActViewShimmer: start notifies the view's
 * event listener, and end re-enables the view, stops its drawable and fires the end and reset
 * callbacks.
 */
package app.transport.sheet

import android.animation.Animator
import android.graphics.drawable.AnimatedVectorDrawable
import rf.poputi.Views.Map.TransportSheetWrapper.SlideToActViewShimmer

class ShimmerAnimatorListener(
    val view: SlideToActViewShimmer
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        view.onSlideToActAnimationEventListener?.startTrack(view)
    }

    override fun onAnimationEnd(animation: Animator) {
        view.setEnabled(true)
        (view.animatedDrawable as AnimatedVectorDrawable).stop()
        view.onSlideToActAnimationEventListener?.onAnimationEnd(view)
        view.onSlideResetListener?.onSlideReset(view)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
