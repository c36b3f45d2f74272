/*
 * Handles a tap on a row's star. It reads the trip at the holder's current position and asks the
 * page's view model to flip that trip's favorite flag. The reply goes to a FavoriteToggleCallback
 * that is tied to the page's view lifecycle.
 */
package app.history;

import android.view.View;

import rf.poputi.Data.Models.Trip;

public class FavoriteClickListener implements View.OnClickListener {
    public final TripsAdapter adapter;
    public final TripsAdapter.TripViewHolder viewHolder;

    public FavoriteClickListener(TripsAdapter adapter, TripsAdapter.TripViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.actionListener != null) {
            int position = this.viewHolder.getLayoutPosition();
            final Trip trip = this.adapter.trips.get(this.viewHolder.getLayoutPosition());
            // The cast holds because TripsPageFragment sets a TripActions as the adapter's
            // listener.
            TripsPageFragment.TripActions listener = (TripsPageFragment.TripActions) this.adapter.actionListener;
            TripsPageFragment fragment = listener.fragment;
            fragment.viewModel.setFavorite(trip.getTrip_id(), !trip.isFavorite()).observe(fragment.getViewLifecycleOwner(), new FavoriteToggleCallback(listener, position, trip));
        }
    }
}
