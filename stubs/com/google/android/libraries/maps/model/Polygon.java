// Stand-in for the Maps SDK's Polygon: keeps the area the app adds.
package com.google.android.libraries.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private final int fillColor;

    /**
     * Stroke colour and width are not kept, unlike the SDK's Polygon.
     */
    public Polygon(PolygonOptions options) { this.points = new ArrayList<>(options.points); this.fillColor = options.fillColor; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getFillColor() { return fillColor; }
}
