/*
 * Animator update listener that sets the activity's accuracy circle radius to each frame's
 * animated value. The animator it is attached to must produce Float values.
 */
package app.galrotix.map;

import android.animation.ValueAnimator;

import rf.poputi.Views.Support.GalroTix.GalroTixActivity;

public final class CircleRadiusListener implements ValueAnimator.AnimatorUpdateListener {

    public final GalroTixActivity activity;

    public CircleRadiusListener(GalroTixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Float animatedValue = (Float) animation.getAnimatedValue();
        activity.accuracyCircle.setRadius(animatedValue.floatValue());
    }
}
