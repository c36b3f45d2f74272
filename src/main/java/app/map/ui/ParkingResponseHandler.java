/*
 * Merges a parking-list response into the view model's parkings and the cluster manager. On
 * success it empties the cluster, removes the selected marker from the map, then matches each
 * parking in the reply by parking_id. A known parking gets the reply's transport and coordinates,
 * and a new one is appended to viewModel.parkings. Either way the parking is re-added to the
 * cluster. For a known parking that is expanded and visible, transport markers are diffed:
 * arrivals get a new marker that moves out to the vehicle, departures move back to the parking,
 * and those that stay keep their marker. After clustering, any pending action runs once and is
 * cleared. On failure the errors are shown in a toast.
 */
package app.map.ui;

import android.util.Log;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.util.UtilsKt;
import app.AppCache;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

/**
 * Обработчик ответа по парковкам
 */

public final class ParkingResponseHandler implements Observer {
    public final MapFragment mapFragment;

    public ParkingResponseHandler(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        MapFragment mapFragment = this.mapFragment;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(mapFragment);
        if (simpleResponse.isSuccess()) {
            Log.d("rf.poputi", "ProcessParkingResponse");
            ClusterManager<Parking> clusterManager = mapFragment.clusterManager;
            if (clusterManager != null) {
                // All parkings in this reply are added back below. A parking missing from the
                // reply therefore leaves the cluster but stays in viewModel.parkings.
                clusterManager.clearItems();
            }
            Marker marker = mapFragment.selectedMarker;
            if (marker != null) {
                // This removes the marker from the map only. The selectedMarker field keeps its
                // reference.
                marker.remove();
            }
            for (Parking parking : (List<Parking>) simpleResponse.getData()) {
                // A null result means this parking_id has not been seen before, so the else branch
                // stores it.
                Parking existing = mapFragment.viewModel.findParking(parking.getParking_id());
                if (existing != null) {
                    if (existing.isExpanded() && existing.isVisible()) {
                        ArrayList removedTransport = new ArrayList(Arrays.asList(existing.getTransport()));
                        ArrayList addedTransport = new ArrayList(Arrays.asList(parking.getTransport()));
                        ArrayList currentTransport = new ArrayList(Arrays.asList(parking.getTransport()));
                        // Added transport is computed before the removed list is trimmed. With
                        // existing [A, B] and reply [B, C], added = [B, C] − [A, B] = [C], then
                        // removed = [A, B] − [B, C] = [A]. In the opposite order removed would
                        // already be [A], added would come out as [B, C], and B would get a second
                        // marker. currentTransport is a separate copy, so this mutation does not
                        // affect it.
                        addedTransport.removeAll(removedTransport);
                        removedTransport.removeAll(currentTransport);
                        Iterator it = addedTransport.iterator();
                        while (it.hasNext()) {
                            Transport transport = (Transport) it.next();
                            // The new marker starts at the parking's position. Its icon comes from
                            // the cached transport type for type_id, with the vehicle's voltage
                            // passed in.
                            Marker transportMarker = mapFragment.map.addMarker(new MarkerOptions().position(new LatLng(parking.getLatitude(), parking.getLongitude())).icon(UtilsKt.createRatingMarker(mapFragment.getActivity(), AppCache.getTransportTypes().get(transport.getType_id()).getMarker_icon(), transport.getVoltage())).anchor(0.5f, 0.7f));
                            // Moves the new marker from the parking to the vehicle's own
                            // coordinates. The departure call below passes true as its first flag
                            // instead of false.
                            mapFragment.animateMarkerMove(new LatLng(transport.getLatitude(), transport.getLongitude()), transportMarker, false, false, false);
                            transport.setMarker(transportMarker);
                            // The tag joins the ids with a dot. For example, parking 12 and serial
                            // 345 give "12.345".
                            transportMarker.setTag(parking.getParking_id() + "." + transport.getSerial_num());
                        }
                        Iterator it2 = removedTransport.iterator();
                        while (it2.hasNext()) {
                            // Departing markers head to existing's position as it was before the
                            // update, because its coordinates are only overwritten further down.
                            mapFragment.animateMarkerMove(new LatLng(existing.getLatitude(), existing.getLongitude()), ((Transport) it2.next()).getMarker(), true, false, false);
                        }
                        // Transports that stay hand their markers to the reply's objects, which
                        // replace them below (setTransport removes the markers the old objects
                        // still hold), so the markers stay and a later reply can move or remove them.
                        for (Transport transport : parking.getTransport()) {
                            // indexOf uses Transport.equals, the same match the diff above uses. A
                            // value of -1 means a newcomer, which already received a marker in the
                            // first loop.
                            int old = Arrays.asList(existing.getTransport()).indexOf(transport);
                            if (old >= 0) {
                                transport.setMarker(existing.getTransport()[old].getMarker());
                                existing.getTransport()[old].setMarker(null);
                            }
                        }
                    }
                    // For a parking that is collapsed or not visible, the transport is swapped
                    // without touching any markers.
                    existing.setTransport(parking.getTransport());
                    existing.setLatitude(parking.getLatitude());
                    existing.setLongitude(parking.getLongitude());
                    if (clusterManager != null) {
                        // The view model's own instance goes back into the cluster, so cluster
                        // items and viewModel.parkings share objects.
                        clusterManager.addItem(existing);
                    }
                } else {
                    mapFragment.viewModel.parkings.add(parking);
                    if (clusterManager != null) {
                        clusterManager.addItem(parking);
                    }
                }
            }
            if (clusterManager != null) {
                // Re-clustering runs once per response, after all items are in.
                clusterManager.cluster();
            }
            MapFragment.PendingAction pendingAction = mapFragment.actionListener;
            if (pendingAction != null) {
                pendingAction.execute();
                // Clearing the action after it runs means it executes at most once. If execute
                // throws, the field stays set.
                mapFragment.actionListener = null;
            }
            return;
        }
        UtilsKt.showShortToast(simpleResponse.getErrors());
    }
}
