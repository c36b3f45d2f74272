/*
 * Animator listener that restyles a parking's map marker as selected when an expand animation
 * finishes. It reads the fragment's context, cluster manager and transport filter at the moment
 * the animation ends, not when the listener was made, so changes made during the animation count.
 */
package app.map.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.UtilsKt;

import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.Transport;

public class ParkingExpandSelectAnimationListener extends AnimatorListenerAdapter {
    public final MapFragment fragment;
    public final Parking parking;

    public ParkingExpandSelectAnimationListener(MapFragment mapFragment, Parking parking) {
        this.fragment = mapFragment;
        this.parking = parking;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Same guards as the expand listener. This acts only if the parking is still expanded and
        // the fragment is attached.
        if (parking.isExpanded() && fragment.getContext() != null) {
            // The marker must still be shown individually by the cluster manager, otherwise
            // nothing is restyled.
            if (fragment.clusterManager == null || !fragment.clusterManager.getMarkerCollection().getMarkers().contains(parking.getMarker()))
                return;
            // Counts only the transports that the fragment's filter accepts. For example, a
            // parking with 4 transports of which 3 pass the filter gets an icon showing 3.
            int transportCount = 0;
            for (Transport transport : parking.getTransport()) {
                if (fragment.isTransportFiltered(transport)) transportCount++;
            }
            // Draws the expanded icon with the filtered transport count, at full opacity.
            parking.getMarker().setIcon(UtilsKt.createParkingMarker(fragment.getContext(), transportCount, true));
            // Alpha is set after the icon, so the marker is back at full opacity even if it was
            // lowered before.
            parking.getMarker().setAlpha(1f);
        }
    }
}
