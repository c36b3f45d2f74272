/*
 * Animator update listener that moves the user marker and the accuracy circle's center to the same
 * animated LatLng each frame, so the circle stays centered on the marker. The animator must
 * produce LatLng values.
 */
package app.galrotix.map;

import android.animation.ValueAnimator;

import com.google.android.libraries.maps.model.LatLng;

import rf.poputi.Views.Support.GalroTix.GalroTixActivity;

public final class MarkerPositionListener implements ValueAnimator.AnimatorUpdateListener {

    public final GalroTixActivity activity;

    public MarkerPositionListener(GalroTixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        LatLng animatedValue = (LatLng) animation.getAnimatedValue();
        activity.userMarker.setPosition(animatedValue);
        activity.accuracyCircle.setCenter(animatedValue);
    }
}
