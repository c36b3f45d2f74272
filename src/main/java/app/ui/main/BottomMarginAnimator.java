/*
 * Animates the bottom margin of the activity's scan button. On each frame the animated Integer is
 * written into one shared MarginLayoutParams, and those params are set back on scanBtn. Setting
 * the params again requests a new layout, so the changed margin is applied on every frame.
 */
package app.ui.main;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import java.util.Objects;

import rf.poputi.Views.Main.MainActivity;

public final class BottomMarginAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;
    public final ViewGroup.MarginLayoutParams layoutParams;

    public BottomMarginAnimator(MainActivity mainActivity, ViewGroup.MarginLayoutParams marginLayoutParams) {
        this.activity = mainActivity;
        this.layoutParams = marginLayoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MainActivity activity = this.activity;
        ViewGroup.MarginLayoutParams marginLayoutParams = this.layoutParams;
        Objects.requireNonNull(activity);
        marginLayoutParams.bottomMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        activity.scanBtn.setLayoutParams(marginLayoutParams);
    }
}
