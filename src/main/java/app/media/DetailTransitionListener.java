/*
 * Once the slide-away animation it listens to ends, closes the detail activity, reached through
 * the pager adapter, using its exit transition.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class DetailTransitionListener extends AnimatorListenerAdapter {

  public final GalleryDetailPagerAdapter host;

  public DetailTransitionListener(GalleryDetailPagerAdapter host) {
    this.host = host;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);

    host.activity.finishAfterTransition();
  }
}
