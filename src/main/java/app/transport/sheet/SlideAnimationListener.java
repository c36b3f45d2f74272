/*
 * Passes the slide-to-act animation's lifecycle on to the view's registered listeners. At start it
 * reports the current slidePosition. At end it marks the view completed, then notifies the
 * animation-event listener and after that the slide-complete listener. A listener that is not set
 * is skipped.
 */
package app.transport.sheet;

import android.animation.Animator;

import rf.poputi.Views.Map.TransportSheetWrapper.SlideToActViewShimmer;

public final class SlideAnimationListener implements Animator.AnimatorListener {

  public final SlideToActViewShimmer slideView;

  public SlideAnimationListener(SlideToActViewShimmer slideToActView) {
    this.slideView = slideToActView;
  }

  @Override
  public void onAnimationCancel(Animator animation) {
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Set before either listener runs, so both see the view as completed when they are called.
    slideView.isCompleted = true;

    SlideToActViewShimmer.OnSlideToActAnimationEventListener onSlideToActAnimationEventListener =
        slideView.getOnSlideToActAnimationEventListener();
    if (onSlideToActAnimationEventListener != null) {
      onSlideToActAnimationEventListener.onSlideAnimationEnded(slideView);
    }

    SlideToActViewShimmer.OnSlideCompleteListener onSlideCompleteListener = slideView.getOnSlideCompleteListener();
    if (onSlideCompleteListener != null) {
      onSlideCompleteListener.onSlideComplete(slideView);
    }
  }

  @Override
  public void onAnimationStart(Animator animation) {
    SlideToActViewShimmer.OnSlideToActAnimationEventListener onSlideToActAnimationEventListener =
        slideView.getOnSlideToActAnimationEventListener();
    if (onSlideToActAnimationEventListener != null) {
      onSlideToActAnimationEventListener.onSlideAnimationStarted(slideView, slideView.slidePosition);
    }
  }
}
