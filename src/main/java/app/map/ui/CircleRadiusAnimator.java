/*
 * Animation listener that copies each animated Float into the radius of the fragment's accuracy
 * circle. The animator must produce Float values, because the cast fails on any other type.
 */
package app.map.ui;

import android.animation.ValueAnimator;

import java.util.Objects;

public final class CircleRadiusAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final MapFragment mapFragment;

    public CircleRadiusAnimator(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MapFragment mapFragment = this.mapFragment;
        Objects.requireNonNull(mapFragment);
        // The float is widened to double because Circle.setRadius takes metres as a double.
        mapFragment.accuracyCircle.setRadius((double) ((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
