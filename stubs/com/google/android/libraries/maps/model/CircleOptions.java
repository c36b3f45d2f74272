// Stand-in for the Maps SDK's CircleOptions: collects the radius and colours of a circle (the centre is not kept).
package com.google.android.libraries.maps.model;

public final class CircleOptions {
    double radius;
    float strokeWidth = 10.0f;
    int strokeColor = 0xff000000;
    int fillColor;

    /**
     * The SDK, unlike this stub, stores the centre for the new circle.
     */
    public CircleOptions center(LatLng center) { return this; }
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public CircleOptions strokeWidth(float width) { this.strokeWidth = width; return this; }
    public CircleOptions strokeColor(int color) { this.strokeColor = color; return this; }
    public CircleOptions fillColor(int color) { this.fillColor = color; return this; }
}
