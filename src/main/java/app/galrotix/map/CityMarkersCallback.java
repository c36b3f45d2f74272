/*
 * Observer for a city-list response. On success it hides every parking cluster and marker, removes
 * the map's camera-idle listener, and then adds one labeled marker per city to the given map. On
 * failure it shows the response errors in a short toast. The activity comes from
 * owner.getActivity(), while the markers go on the map passed to the constructor.
 */
package app.galrotix.map;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.App;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Support.GalroTix.GalroTixActivity;

public final class CityMarkersCallback implements Observer {

    public final GalroTixActivity.MapCallbacks owner;
    public final GoogleMap map;

    public CityMarkersCallback(GalroTixActivity.MapCallbacks owner, GoogleMap map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public void onChanged(Object result) {
        SimpleResponse response = (SimpleResponse) result;
        if (response.isSuccess()) {
            GalroTixActivity activity = owner.getActivity();
            // City markers replace the parking markers on the map
            ClusterManager<Parking> clusterManager = activity.clusterManager;
            if (clusterManager != null) {
                clusterManager.getClusterMarkerCollection().hideAll();
                activity.clusterManager.getMarkerCollection().hideAll();
                // With the listener cleared, camera-idle events run nothing while the city markers
                // are shown.
                activity.map.setOnCameraIdleListener(null);
            }
            // The data must be a City array, or the cast throws ClassCastException. An empty array
            // leaves parking hidden and adds no city markers.
            for (City city : (City[]) response.getData()) {
                // An anchor of (0.5, 0.4) places the point at the icon's horizontal center, 40%
                // down from its top. A zIndex of 1 draws these markers above markers left at the
                // default 0.
                city.setMarker(map.addMarker(new MarkerOptions()
                        .position(new LatLng(city.getLatitude(), city.getLongitude())).zIndex(1.0F)
                        .icon(UtilsKt.createLabeledMarker(App.instance, R.drawable.ic_city, city.getName()))
                        .anchor(0.5F, 0.4F)));
                // The "city" tag sets these markers apart from other markers on the same map.
                city.getMarker().setTag("city");
            }
        } else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
