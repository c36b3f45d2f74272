// Stand-in for the Maps SDK's Polyline: keeps the line the app adds; remove() takes it off its map.
package com.google.android.libraries.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private final List<LatLng> points;
    private int color;
    private float width;
    private RoundCap startCap;
    private RoundCap endCap;

    /** Made by the map stand-in; owner is the map's polyline list. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        // The options' jointType is not kept, unlike the Maps SDK's Polyline, which reports it
        // through getJointType.
        this.width = options.width;
    }

    public void remove() { owner.remove(this); }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public void setStartCap(RoundCap startCap) { this.startCap = startCap; }
    public void setEndCap(RoundCap endCap) { this.endCap = endCap; }
}
