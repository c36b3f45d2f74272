/*
 * Handles a tap on a filter row: gives haptic feedback and, for a selectable row with a listener
 * set, flips its selection and refreshes the map's parking markers and the row's tint. Markers are
 * first collapsed and the filter views refreshed. At zoom 17.5 or more parkings are expanded
 * again; otherwise each marker still held by the cluster manager gets a new icon counting its
 * transports that pass the filter.
 */
package app.parking.map.filter;

import android.graphics.Color;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.map.ui.MapFilterListener;
import app.map.ui.MapFragment;
import app.util.UtilsKt;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.material.card.MaterialCardView;

import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.Transport;
import rf.poputi.R;

public class FilterItemClickListener implements View.OnClickListener {

    public final FilterAdapter adapter;
    public final FilterAdapter.FilterViewHolder holder;
    /**
     * Position captured at bind time, used to index adapter.items on each tap.
     */
    public final int position;

    public FilterItemClickListener(FilterAdapter filterAdapter, FilterAdapter.FilterViewHolder filterViewHolder, int relativePosition) {
        this.adapter = filterAdapter;
        this.holder = filterViewHolder;
        this.position = relativePosition;
    }

    @Override
    public void onClick(View v) {
        holder.itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (adapter.items.get(position).selectable) {
            if (adapter.listener != null) {
                // Toggled before collapseParkings, so the refresh sees the new selection.
                adapter.items.get(position).selected = !adapter.items.get(position).selected;
                // the listener is the map's; refresh its parking markers for the new filter state
                MapFilterListener mapListener = (MapFilterListener) adapter.listener;
                mapListener.fragment.collapseParkings();
                mapListener.fragment.refreshFilterViews();
                GoogleMap map = mapListener.fragment.map;
                // Example: zoom 18 re-expands parkings, zoom 17 only recounts icons; with no map
                // the recount path runs.
                if (map != null && map.getCameraPosition().zoom >= 17.5F) {
                    MapFragment.expandParkings(mapListener.fragment);
                } else {
                    MapFragment fragment = mapListener.fragment;
                    for (Parking parking : fragment.viewModel.parkings) {
                        // Only parkings whose marker exists and is still in the cluster manager's
                        // marker collection are redrawn; others are skipped.
                        if (parking.getMarker() != null
                                && fragment.clusterManager.getMarkerCollection().getMarkers().contains(parking.getMarker())) {
                            int transportCount = 0;
                            for (Transport transport : parking.getTransport()) {
                                // E.g. a parking with three transports, two passing the filter,
                                // gets an icon showing 2.
                                if (fragment.isTransportFiltered(transport)) transportCount++;
                            }
                            parking.getMarker().setIcon(UtilsKt.createParkingMarker(fragment.getContext(), transportCount, parking.isExpanded()));
                        }
                    }
                }
                // Same tint rule as FilterAdapter.onBindViewHolder, applied here so the row
                // changes without a rebind.
                if (adapter.items.get(position).selected)
                    ((MaterialCardView) holder.itemView.findViewById(R.id.parentLayout)).setCardBackgroundColor(Color.parseColor(UtilsKt.isNightVisionEnabled() ? "#0DFFFFFF" : "#0D000000"));
                else
                    ((MaterialCardView) holder.itemView.findViewById(R.id.parentLayout)).setCardBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    }
}
