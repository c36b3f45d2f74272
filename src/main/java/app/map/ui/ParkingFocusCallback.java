/*
 * Observes a parking lookup response. On success it closes the filter card if shown and flies the
 * map to the parking, chaining CameraAnimationCallback so the parking is expanded and selected
 * when the camera stops. On failure the response errors appear as a short toast.
 */
package app.map.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import com.google.android.libraries.maps.model.LatLng;

import java.util.Objects;

import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public final class ParkingFocusCallback implements Observer {
    public final MapFragment fragment;
    public final String serialNumber;
    public final boolean fromRent;

    @Override
    public final void onChanged(Object data) {
        MapFragment fragment = this.fragment;
        SimpleResponse response = (SimpleResponse) data;
        // Fails at once with a NullPointerException if the fragment reference is null, before any
        // map access.
        Objects.requireNonNull(fragment);
        if (response.isSuccess()) {
            if (fragment.filterCard.getVisibility() == View.VISIBLE) {
                fragment.animateFilterCard(false);
            }
            // Centres on the returned parking at zoom 16.5; the response data must be a Parking or
            // the cast throws.
            fragment.map.animateCamera(com.google.android.libraries.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(((Parking) response.getData()).getLatitude(), ((Parking) response.getData()).getLongitude()), 16.5f),
                    new CameraAnimationCallback(fragment, serialNumber, fromRent));
            return;
        }
        UtilsKt.showShortToast(response.getErrors());
    }

    public ParkingFocusCallback(MapFragment fragment, String serialNumber, boolean fromRent) {
        this.fragment = fragment;
        this.serialNumber = serialNumber;
        this.fromRent = fromRent;
    }
}
