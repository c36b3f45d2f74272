/*
 * Animator update listener that sets the held marker's rotation to each frame's Float value. The
 * Maps API reads marker rotation in degrees.
 */
package app.galrotix.map;

import android.animation.ValueAnimator;

import com.google.android.libraries.maps.model.Marker;

public final class MarkerRotationListener implements ValueAnimator.AnimatorUpdateListener {

    public final Marker marker;

    public MarkerRotationListener(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        marker.setRotation((Float) animation.getAnimatedValue());
    }
}
