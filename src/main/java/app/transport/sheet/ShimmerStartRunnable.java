/*
 * Starts the shimmer on a slide view. It creates an ObjectAnimator on the view's gradientX
 * property from 0 to the view's current width and stores it in the view's shimmerAnimator field.
 * It then sets the animator to repeat without end at 2000 ms per pass and starts it. The width is
 * read when run executes, so a view not yet laid out gives a sweep from 0 to 0.
 */
package app.transport.sheet;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import rf.poputi.Views.Map.TransportSheetWrapper.SlideToActViewShimmer;

public final class ShimmerStartRunnable implements Runnable {

  public final SlideToActViewShimmer slideView;

  public ShimmerStartRunnable(SlideToActViewShimmer slideToActView) {
    this.slideView = slideToActView;
  }

  @Override
  public final void run() {
    float width = (float) slideView.getWidth();

    // Sweeps the shimmer gradient across the full width of the view, endlessly
    slideView.shimmerAnimator = ObjectAnimator
      .ofFloat(slideView, "gradientX", new float[]{0.0F, width});

    // The field is read again before each step. The end listener below sets it to null, and these
    // checks skip any step once it is null.
    ObjectAnimator mov = slideView.shimmerAnimator;
    if (mov != null) {
      // INFINITE repeats without end, so each 2000 ms sweep restarts until the animator is ended
      // or cancelled.
      mov.setRepeatCount(ValueAnimator.INFINITE);
    }

    ObjectAnimator mov2 = slideView.shimmerAnimator;
    if (mov2 != null) {
      mov2.setDuration(2000L);
    }

    ObjectAnimator mov3 = slideView.shimmerAnimator;
    if (mov3 != null) {
      mov3.setStartDelay(0L);
    }

    ObjectAnimator mov4 = slideView.shimmerAnimator;
    if (mov4 != null) {
      // Only the end callback does any work. It requests a redraw on the next animation frame and
      // drops the animator reference, so a later run builds a new one. A cancel also delivers this
      // end callback.
      mov4.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          slideView.postInvalidateOnAnimation();
          slideView.shimmerAnimator = null;
        }
      });
    }

    ObjectAnimator mov5 = slideView.shimmerAnimator;
    if (mov5 != null) {
      mov5.start();
    }
  }
}
