/*
 * Draws parking markers through the clustering library: each parking shows a count of its
 * transports, and each group shows a fixed parking icon. With a filter list, only transports whose
 * type id matches a selected filter's value are counted; without one, every transport counts. Each
 * rendered marker is tagged and stored back on its Parking so other code can change its icon
 * later. Groups form only from three items up, and clusterEnabled switches grouping off.
 */
package app.map.ui;

import android.content.Context;

import app.parking.map.filter.FilterItem;
import app.util.UtilsKt;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.List;

import rf.poputi.App;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.Transport;
import rf.poputi.R;

public class ParkingClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    /**
     * Filter rows whose selected values decide which transports are counted; null turns filtering
     * off.
     */
    public List<FilterItem> filters;
    public boolean clusterEnabled = true;

    public ParkingClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager, List<FilterItem> filterItems) {
        super(context, map, clusterManager);
        this.filters = filterItems;
    }

    @Override
    public void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        BitmapDescriptor icon;
        // No filters: the icon shows the full length of the transport array.
        if (filters == null) {
            icon = UtilsKt.createParkingMarker(App.instance, ((Parking) item).getTransport().length, ((Parking) item).isExpanded());
        } else {
            Parking parking = (Parking) item;
            int transportCount = 0;
            for (Transport transport : parking.getTransport()) {
                boolean isVisible = false;
                for (FilterItem filterItem : filters) {
                    // A transport counts if any selected filter has a matching value; e.g. type 2
                    // counts with filter 2 selected but not with filter 2 unselected. The cast to
                    // int means filter values must be Integers.
                    if ((int) filterItem.value == transport.getType_id()) {
                        if (filterItem.selected) {
                            isVisible = true;
                            break;
                        }
                    }
                }
                if (isVisible) transportCount++;
            }
            icon = UtilsKt.createParkingMarker(App.instance, transportCount, parking.isExpanded());
        }
        // Anchor sits left of centre and low on the icon; z-index 1 keeps parkings above markers
        // at the default index.
        markerOptions.icon(icon).anchor(0.4f, 0.7f);
        markerOptions.zIndex(1);
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    public void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // Super is not called, so the library's numbered cluster icon is not drawn and every
        // cluster shows the same parking icon.
        BitmapDescriptor icon = UtilsKt.drawableToMarkerIcon(App.instance, R.drawable.ic_parking);
        markerOptions.icon(icon).anchor(0.5f, 0.7f);
        markerOptions.zIndex(1);
    }

    @Override
    public void onClusterItemRendered(T clusterItem, Marker marker) {
        Parking parking = (Parking) clusterItem;
        // Tag is a string key such as parking.42, built from the parking id.
        marker.setTag(new StringBuilder("parking.").append(parking.getParking_id()).toString());
        // The marker is kept on the parking; ParkingExpandAnimationListener and
        // FilterItemClickListener later change its icon through it.
        parking.setMarker(marker);
        super.onClusterItemRendered(clusterItem, marker);
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster cluster) {
        if (clusterEnabled) {
            // Two nearby parkings stay separate markers; three or more become one cluster.
            return cluster.getSize() >= 3;
        }
        // Reached only when clustering is disabled, so this returns false and nothing is grouped.
        return clusterEnabled;
    }
}
