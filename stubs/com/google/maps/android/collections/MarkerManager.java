// Stand-in for android-maps-utils' MarkerManager: named groups (collections) of markers on one map that can be shown or hidden together.
package com.google.maps.android.collections;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {
    private final GoogleMap map;

    public MarkerManager(GoogleMap map) { this.map = map; }
    public Collection newCollection() { return new Collection(); }

    public class Collection {
        private final List<Marker> markers = new ArrayList<>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        /**
         * The marker leaves the map even when it is not in this collection; the library's remove
         * only touches markers it holds.
         */
        public boolean remove(Marker marker) { marker.remove(); return markers.remove(marker); }

        public void clear() {
            for (Marker marker : markers) { marker.remove(); }
            markers.clear();
        }

        public java.util.Collection<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

        public void showAll() {
            for (Marker marker : markers) { marker.setVisible(true); }
        }

        public void hideAll() {
            for (Marker marker : markers) { marker.setVisible(false); }
        }
    }
}
