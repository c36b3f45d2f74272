/*
 * Runs once after the pager's first pre-draw on return. It names the pager after the returned page
 * index and makes the pager the only view in the shared callback's list. It then resumes the
 * postponed enter transition and smooth-scrolls to that page.
 */
package rf.poputi.Views.Parking;

import rf.poputi.R;

public class PostDrawRunnable implements Runnable
{
    public final PreDrawListener listener;

    public PostDrawRunnable(PreDrawListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Re-attach the pager as the shared element and show the returned position
        listener.activity.findViewById(R.id.imagePager).setTransitionName(String.valueOf(listener.position));
        listener.sharedCallback.transitionViews.clear();
        listener.sharedCallback.transitionViews.add(listener.activity.findViewById(R.id.imagePager));
        listener.activity.supportStartPostponedEnterTransition();
        listener.activity.viewPager.setCurrentItem(listener.position, true);
    }
}
