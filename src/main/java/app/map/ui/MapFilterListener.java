/*
 * Holds the MapFragment that FilterItemClickListener reaches by casting FilterAdapter.listener to
 * this type.
 */
package app.map.ui;

import app.parking.map.filter.FilterAdapter;

public class MapFilterListener implements FilterAdapter.FilterListener {
    public final MapFragment fragment;

    public MapFilterListener(MapFragment fragment) {
        this.fragment = fragment;
    }
}
