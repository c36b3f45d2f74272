// Stand-in for the Maps SDK's RoundCap: the round line-end style a polyline keeps.
package com.google.android.libraries.maps.model;

public final class RoundCap {
    @Override
    public String toString() { return "[RoundCap]"; }
}
