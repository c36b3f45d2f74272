/*
 * Receives the server's reply to a favorite toggle for one trip and row position. On success it
 * flips the flag on the adapter's entry at that position and lets the page redraw or drop the row;
 * otherwise it shows the errors as a short toast.
 */
package app.history;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;

public final class FavoriteToggleCallback implements Observer {
    public final TripsPageFragment.TripActions listener;
    public final int position;
    public final Trip trip;

    public FavoriteToggleCallback(TripsPageFragment.TripActions listener, int position, Trip trip) {
        this.listener = listener;
        this.position = position;
        this.trip = trip;
    }

    @Override
    public final void onChanged(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            ((TripsAdapter) this.listener.fragment.recyclerView.getAdapter()).trips.get(this.position).setFavorite(!this.trip.isFavorite());
            // The page decides what happens: the all-trips tab redraws the row, and the favorites
            // tab removes it.
            this.listener.fragment.onTripRemoved(this.position, this.trip);
        } else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
