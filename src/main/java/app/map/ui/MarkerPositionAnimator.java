/*
 * Frame listener for the user-marker animation. On each frame it moves the user's marker and the
 * centre of the accuracy circle to the same animated LatLng, so the circle stays centred on the
 * marker. The animator must produce LatLng values, for example through a LatLng type evaluator, or
 * the cast fails.
 */
package app.map.ui;

import android.animation.ValueAnimator;

import com.google.android.libraries.maps.model.LatLng;

import java.util.Objects;

/**
 * MarkerPositionAnimator
 * Используется для анимации маркера пользователя
 */

public final class MarkerPositionAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final MapFragment mapFragment;

    public MarkerPositionAnimator(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MapFragment mapFragment = this.mapFragment;
        Objects.requireNonNull(mapFragment);
        LatLng latLng = (LatLng) valueAnimator.getAnimatedValue();
        mapFragment.userMarker.setPosition(latLng);
        mapFragment.accuracyCircle.setCenter(latLng);
    }
}
