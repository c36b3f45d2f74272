/*
 * Runs when a parking's expand animation ends and redraws that parking's marker at full opacity
 * with the count of transports that pass the map's filter. It acts only if the parking is still
 * expanded and the fragment still has a context.
 */
package app.map.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.UtilsKt;

import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.Transport;

public class ParkingExpandAnimationListener extends AnimatorListenerAdapter {
    public final MapFragment fragment;
    public final Parking parking;

    public ParkingExpandAnimationListener(MapFragment mapFragment, Parking parking) {
        this.fragment = mapFragment;
        this.parking = parking;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (parking.isExpanded() && fragment.getContext() != null) {
            // Stops if the cluster manager is missing or no longer holds this parking's marker, so
            // a marker outside the collection is not changed.
            if (fragment.clusterManager == null || !fragment.clusterManager.getMarkerCollection().getMarkers().contains(parking.getMarker()))
                return;
            int transportCount = 0;
            for (Transport transport : parking.getTransport()) {
                if (fragment.isTransportFiltered(transport)) transportCount++;
            }
            parking.getMarker().setIcon(UtilsKt.createParkingMarker(fragment.getContext(), transportCount, true));
            parking.getMarker().setAlpha(1f);
        }
    }
}
