/*
 * Handles the server's answer to a favorite-toggle request for the trip shown in a
 * TripDetailsFragment, reached through the owning click listener. On success it flips the trip's
 * favorite flag and redraws the star button from the new flag. If the fragment has a parent, it
 * also pushes the trip into that parent's visible page. On failure it shows the returned errors as
 * a short toast.
 */
package app.trips.details;

import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import app.history.HistoryFragment;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import app.util.UtilsKt;

public final class FavoriteCallback implements Observer {
    public final TripDetailsFragment.FavoriteClickListener owner;
    public final ImageButton favoriteButton;

    public FavoriteCallback(TripDetailsFragment.FavoriteClickListener owner, ImageButton favoriteButton) {
        this.owner = owner;
        this.favoriteButton = favoriteButton;
    }

    @Override
    public final void onChanged(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            {
                {
                    // The flag changes only after the server confirms, and the button image below
                    // reads the flipped value, so these two steps must keep this order.
                    owner.fragment.trip.setFavorite(!owner.fragment.trip.isFavorite());
                }
                {
                    favoriteButton.setImageResource(owner.fragment.trip.isFavorite() ? R.drawable.ic_history_star_red : R.drawable.ic_history_star_outline);
                }
                {
                    // Any parent fragment is cast to HistoryFragment, and the fragment's stored
                    // position picks the row to replace.
                    if (owner.fragment.getParentFragment() != null) {
                        HistoryFragment parentFragment = (HistoryFragment) owner.fragment.getParentFragment();
                        // the trip list of the currently shown page gets the updated trip
                        (parentFragment.pager.getCurrentItem() == 0 ? parentFragment.allTripsPage : parentFragment.favoritePage)
                                .updateTrip(owner.fragment.position, owner.fragment.trip);
                    }

                }
            }
        }
        else {
            {
                UtilsKt.showShortToast(response.getErrors());
            }
        }
    }
}
