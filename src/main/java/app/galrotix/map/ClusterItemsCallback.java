/*
 * Observer that reloads the activity's parking cluster manager from a successful response. It
 * clears the old items, adds each parking from the list, and then calls cluster() so the grouped
 * markers are recomputed. A failed response only shows its errors in a short toast.
 */
package app.galrotix.map;

import com.google.maps.android.clustering.ClusterManager;

import androidx.lifecycle.Observer;

import java.util.List;

import app.util.UtilsKt;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Support.GalroTix.GalroTixActivity;

public final class ClusterItemsCallback implements Observer {

    public final GalroTixActivity activity;

    public ClusterItemsCallback(GalroTixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object result) {
        SimpleResponse response = (SimpleResponse) result;
        if (response.isSuccess()) {
            activity.clusterManager.clearItems();
            // The data must be a List of Parking. An empty list leaves the manager with no items.
            for (Parking parking : (List<Parking>) response.getData()) {
                ClusterManager<Parking> clusterManager = activity.clusterManager;
                if (clusterManager != null) {
                    clusterManager.addItem(parking);
                }
            }
            ClusterManager<Parking> clusterManager = activity.clusterManager;
            if (clusterManager != null) {
                // cluster() runs once after the whole list has been added, not once per item.
                clusterManager.cluster();
            }
        } else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
