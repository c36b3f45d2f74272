/*
 * Mutable value object with three public fields. The list is kept by reference, so later changes
 * by the caller show through.
 */
package app.map.ui;

import com.google.android.libraries.maps.model.LatLng;

import java.util.List;

/**
 * Plain holder of a walking route's points, its length in metres and its duration in seconds. No
 * checks are made on the points or the numbers.
 */
public class WalkingRoute {

    public List<LatLng> points;
    public long lengthInMetres;
    public long durationInSeconds;

    public WalkingRoute(List<LatLng> points, long lengthInMetres, long durationInSeconds) {
        this.points = points;
        this.lengthInMetres = lengthInMetres;
        this.durationInSeconds = durationInSeconds;
    }
}
