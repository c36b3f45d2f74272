// Stand-in for the Maps SDK's VisibleRegion: the box the camera shows.
package com.google.android.libraries.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) { this.latLngBounds = latLngBounds; }
}
