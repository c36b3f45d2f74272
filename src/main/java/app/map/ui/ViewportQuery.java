package app.map.ui;

import com.google.android.libraries.maps.model.LatLng;

import java.util.List;

/**
 * Plain holder of viewport points and a start and end time in milliseconds. No checks are made on
 * the points or the time range.
 */
public class ViewportQuery {

    public List<LatLng> points;
    public long startMillis;
    public long endMillis;

    public ViewportQuery(List<LatLng> points, long startMillis, long endMillis) {
        this.points = points;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
