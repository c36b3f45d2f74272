/*
 * Applies each page of history results to a trips page. On success it shows the empty hint when
 * the server reports no trips and the list is empty. Otherwise it shows the summary from the view
 * model's cached totals and appends the page's trips after removing the loading row. On failure it
 * shows the errors in a toast.
 */
package app.history;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.TripWrapper;
import rf.poputi.R;

public final class TripsLoadedCallback implements Observer {
    public final TripsPageFragment fragment;
    public final View rootView;

    public TripsLoadedCallback(TripsPageFragment tripsPageFragment, View view) {
        this.fragment = tripsPageFragment;
        this.rootView = view;
    }

    @Override
    public final void onChanged(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            // The hint shows only when the list is also empty, so a reply with a zero count never
            // hides rows already listed.
            if (((TripWrapper) response.getData()).getCount() == 0 && this.fragment.recyclerView.getAdapter().getItemCount() == 0) {
                this.rootView.findViewById(R.id.tripHintContainer).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.infoContainer).setVisibility(View.GONE);
                TextView emptyHint = (TextView) this.rootView.findViewById(R.id.emptyTripText);
                // A favoriteFilter of 1 picks the favorites wording.
                emptyHint.setText(this.fragment.getResources().getString(this.fragment.favoriteFilter == 1 ? R.string.empty_hint_favorite : R.string.empty_hint));
            } else {
                this.rootView.findViewById(R.id.tripHintContainer).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.infoContainer).setVisibility(View.VISIBLE);
                this.fragment.updateSummary(this.fragment.viewModel.cachedHistory.getCount(), this.fragment.viewModel.cachedHistory.getFull_distance(), this.fragment.viewModel.cachedHistory.getFull_co2());
                if (this.fragment.recyclerView.getAdapter() != null) {
                    // Drop the loading row before appending the new page.
                    ((TripsAdapter) this.fragment.recyclerView.getAdapter()).trips.remove(null);
                    ((TripsAdapter) this.fragment.recyclerView.getAdapter()).trips.addAll(((TripWrapper) response.getData()).getTrips());
                    this.fragment.recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        } else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
