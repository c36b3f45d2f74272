/*
 * Finishes StoryDetailsActivity when the animation it listens to ends, so the activity closes only
 * after the animation has played out.
 */
package app.stories.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import rf.poputi.Views.Info.Stories.StoryDetailsActivity;

public class FinishOnAnimationEnd extends AnimatorListenerAdapter {

    public final StoryDetailsActivity activity;

    public FinishOnAnimationEnd(StoryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.finish();
    }

}
