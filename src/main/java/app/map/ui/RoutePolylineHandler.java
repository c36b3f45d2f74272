/*
 * Draws the walking route line and shows the walk's distance and time. Each update removes the
 * previous routeLine. It then appends the selected marker's position as the route's end point, or
 * the parking marker's position when no marker is selected. Finally it draws a black polyline,
 * stores it in routeLine and shows the walk info. When neither marker is set, the old line is
 * removed and nothing new is drawn.
 */
package app.map.ui;

import android.graphics.Color;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.google.android.libraries.maps.model.RoundCap;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

/**
 * Обработчик полилинии маршрута
 */

public final class RoutePolylineHandler implements Observer {
    public final MapFragment mapFragment;

    public RoutePolylineHandler(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        MapFragment mapFragment = this.mapFragment;
        WalkingRoute route = (WalkingRoute) value;
        Objects.requireNonNull(mapFragment);
        // route.points is appended to directly, so the list must be mutable.
        List<LatLng> list = route.points;
        long distance = route.lengthInMetres;
        long duration = route.durationInSeconds;
        Polyline polyline = mapFragment.routeLine;
        Marker marker;
        if (polyline != null) {
            polyline.remove();
        }
        if (mapFragment.selectedMarker != null) {
            list.add(mapFragment.selectedMarker.getPosition());
        } else if (mapFragment.parkingMarker == null && mapFragment.selectedMarker == null) {
            return;
        } else {
            marker = mapFragment.parkingMarker;
            if (marker != null) {
                list.add(marker.getPosition());
            }
        }
        if (list.size() > 0) {
            // Width 18 is in screen pixels. The joint type 2 is JointType.ROUND, which together
            // with the round caps below gives smooth bends and ends.
            PolylineOptions routeOptions = new PolylineOptions().addAll(list).color(Color.parseColor("#000000")).width(18.0f).jointType(2);
            mapFragment.routeLine = mapFragment.map.addPolyline(routeOptions);
            mapFragment.routeLine.setEndCap(new RoundCap());
            mapFragment.routeLine.setStartCap(new RoundCap());
        }
        if (mapFragment.selectedMarker != null) {
            // Walk info uses the route's distance and duration for whichever marker is set.
            mapFragment.showWalkInfo(distance, duration);
        }
        if (mapFragment.parkingMarker != null) {
            // When both markers are set, the walk info is shown twice with the same numbers.
            mapFragment.showWalkInfo(distance, duration);
        }
    }
}
