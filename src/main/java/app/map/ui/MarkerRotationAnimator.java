/*
 * Applies each animated Float as the rotation of its one marker, in degrees clockwise. The
 * animator must yield Float values.
 */
package app.map.ui;

import android.animation.ValueAnimator;

import com.google.android.libraries.maps.model.Marker;

public final class MarkerRotationAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final Marker marker;

    public MarkerRotationAnimator(Marker marker) {
        this.marker = marker;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.marker.setRotation(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
