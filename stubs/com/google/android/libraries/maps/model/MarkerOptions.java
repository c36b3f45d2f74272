// Stand-in for the Maps SDK's MarkerOptions: collects the position, title and snippet a marker is added with.
package com.google.android.libraries.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    /**
     * Icon, zIndex and flat are dropped here, unlike the Maps SDK, which keeps them.
     */
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }

    /** Markers are not drawn, so the anchor is not kept. */
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions zIndex(float zIndex) { return this; }
    public MarkerOptions flat(boolean flat) { return this; }
}
