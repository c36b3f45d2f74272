/*
 * Adds city markers to the map from a city-list response, but only while the fragment is in
 * STATE_WORLD. In that state it first hides every cluster and item marker and clears the map's
 * camera-idle listener when a cluster manager exists. It then adds one labelled marker per city.
 * Each marker is stored on its City and tagged "city". A successful response that arrives in any
 * other state is ignored. A failed response shows its errors in a short toast.
 */
package app.map.ui;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.util.UtilsKt;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;

/**
 * Обработчик ответа со списком городов
 */

public final class CityMarkerHandler implements Observer {
    /**
     * Only its mapFragment field is read, which gives the fragment whose state, cluster manager
     * and context are used.
     */
    public final MapFragment.LatLngInterpolator.Linear mapHolder;
    /**
     * City markers go onto this map. The idle-listener reset below uses mapFragment.map instead.
     */
    public final GoogleMap map;

    public CityMarkerHandler(MapFragment.LatLngInterpolator.Linear mapHolder, GoogleMap googleMap) {
        this.mapHolder = mapHolder;
        this.map = googleMap;
    }

    @Override
    public final void onChanged(Object value) {
        MapFragment.LatLngInterpolator.Linear mapHolder = this.mapHolder;
        GoogleMap googleMap = this.map;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(mapHolder);
        if (simpleResponse.isSuccess()) {
            MapFragment mapFragment = mapHolder.mapFragment;
            // A response that arrives after the state has left STATE_WORLD adds nothing and is not
            // kept.
            if (mapFragment.mapState == MapFragment.MapState.STATE_WORLD) {
                ClusterManager<Parking> clusterManager = mapFragment.clusterManager;
                if (clusterManager != null) {
                    // Markers are hidden, not removed, so the cluster manager still owns them and
                    // can show them again later.
                    clusterManager.getClusterMarkerCollection().hideAll();
                    mapFragment.clusterManager.getMarkerCollection().hideAll();
                    mapFragment.map.setOnCameraIdleListener(null);
                }
                for (City city : (City[]) simpleResponse.getData()) {
                    // zIndex 1 draws cities above markers at the default z-index 0. Anchor (0.5,
                    // 0.4) puts the city's coordinate at the horizontal centre of the icon, 40% of
                    // the way down from its top edge.
                    city.setMarker(googleMap.addMarker(new MarkerOptions().position(new LatLng(city.getLatitude(), city.getLongitude())).zIndex(1.0f).icon(UtilsKt.createLabeledMarker(mapFragment.getContext(), R.drawable.ic_city, city.getName())).anchor(0.5f, 0.4f)));
                    // A Marker tag is a free-form object, and the "city" string lets code that
                    // reads tags tell these markers apart.
                    city.getMarker().setTag("city");
                }
                return;
            }
            return;
        }
        UtilsKt.showShortToast(simpleResponse.getErrors());
    }
}
