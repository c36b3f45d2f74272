// Stand-in for the Maps SDK's Circle: keeps the radius the app sets and animates from; moves are not kept.
package com.google.android.libraries.maps.model;

public final class Circle {
    private double radius;

    public Circle(CircleOptions options) { this.radius = options.radius; }
    /**
     * Ignored here, whereas the SDK moves the circle to the new centre.
     */
    public void setCenter(LatLng center) { }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
}
