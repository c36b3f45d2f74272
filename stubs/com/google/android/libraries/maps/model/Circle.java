// Stand-in for the Maps SDK's Circle: keeps the circle the app adds and moves.
package com.google.android.libraries.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options) { this.center = options.center; this.radius = options.radius; }
    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
}
