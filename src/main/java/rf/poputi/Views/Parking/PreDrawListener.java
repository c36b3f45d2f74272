/*
 * Waits for the image pager's next pre-draw and unregisters itself so that it fires only once. It
 * posts PostDrawRunnable to run after that frame, and returning true lets the pending draw go
 * ahead unchanged.
 */
package rf.poputi.Views.Parking;

import android.view.ViewTreeObserver;

import app.media.ViewTransitionCallback;

public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	   public final ParkingActivity activity;
      public final int position;
      public final ViewTransitionCallback sharedCallback;

      public PreDrawListener(ParkingActivity activity, int position, ViewTransitionCallback sharedCallback) {
         this.activity = activity;
         this.position = position;
         this.sharedCallback = sharedCallback;
      }

      @Override
      public boolean onPreDraw() {
         activity.viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
         activity.viewPager.post(new PostDrawRunnable(this));
         return true;
      }
}
