// Stand-in for the Maps SDK's Marker: keeps the position, title, snippet, rotation, alpha, visibility and tag the app sets; remove() takes it off its map.
package com.google.android.libraries.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private final String title;
    private final String snippet;
    private float rotation;
    private float alpha = 1.0f;
    private boolean visible = true;
    private Object tag;

    /** Made by the map stand-in; owner is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public void remove() { owner.remove(this); }
    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    /**
     * Ignored here; the SDK draws the marker with this icon.
     */
    public void setIcon(BitmapDescriptor icon) { }

    /** Info windows are not drawn, so the anchor is not kept. */
    public void setInfoWindowAnchor(float u, float v) {
    }

    /**
     * These, setFlat and setZIndex do nothing here, whereas the SDK shows or hides the info window
     * and applies flatness and z-index.
     */
    public void showInfoWindow() { }
    public void hideInfoWindow() { }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public void setFlat(boolean flat) { }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public void setZIndex(float zIndex) { }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", tag=" + tag + ", visible=" + visible + "}";
    }
}
