/*
 * Shows one history tab: a summary of trip count, distance and CO2 above a paged RecyclerView of
 * trips, filtered by the "favorite" argument. Its HistoryViewModel holds the page number, the
 * cached totals and the LiveData that delivers each page to TripsLoadedCallback. Scrolling to the
 * bottom adds a null loading row and requests the next page, and reloadTrips starts over from page
 * 0. After a favorite change, onTripRemoved and updateTrip keep the list and totals in step.
 */
package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

import app.viewmodel.HistoryViewModel;
import app.util.UtilsKt;

public class TripsPageFragment extends Fragment {
    public TextView co2Value;
    public TextView countLabel;
    public TextView countValue;
    /**
     * Holds 0 for the all-trips tab and 1 for favorites; it is read from the arguments in
     * onCreate.
     */
    public int favoriteFilter;
    public RecyclerView recyclerView;
    public View rootView;
    public TextView distanceValue;
    public HistoryViewModel viewModel;

    /** Adapter listener that hands trip clicks back to the page that owns it. */
    public static class TripActions implements TripsAdapter.TripActionListener {
        public final TripsPageFragment fragment;

        public TripActions(TripsPageFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.favoriteFilter = getArguments().getInt("favorite", 0);
        getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_history_page, container, false);
        this.countValue = (TextView) rootView.findViewById(R.id.tripsCountValue);
        this.countLabel = (TextView) rootView.findViewById(R.id.tripsCountText);
        this.distanceValue = (TextView) rootView.findViewById(R.id.tripsDistanceValue);
        this.co2Value = (TextView) rootView.findViewById(R.id.tripsCo2Value);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        this.recyclerView.setAdapter(new TripsAdapter(new ArrayList(), getContext()));
        // ViewModelProvider(this) scopes the view model to this page, so the two tabs keep
        // separate page numbers and results, and both survive the view being rebuilt.
        this.viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        ((TripsAdapter) this.recyclerView.getAdapter()).actionListener = new TripActions(this);
        updateSummary(0, 0.0f, 0.0f);
        if (!this.viewModel.loading.hasActiveObservers()) {
            this.viewModel.loading.observe(getViewLifecycleOwner(), new LoadingCallback(this));
        }
        HistoryViewModel historyViewModel = this.viewModel;
        int page = historyViewModel.page;
        int favoriteFilter = this.favoriteFilter;
        // Only the "all trips" page requests its first page right away.
        boolean loadNow = favoriteFilter == 0;
        // historyResult is created once per view model. When it already exists, as after the view
        // is rebuilt, observing it below delivers the last result again instead of loading anew.
        if (historyViewModel.historyResult == null) {
            historyViewModel.historyResult = new MutableLiveData<>();
            // The favorites tab makes its first request when it is selected, as HistoryFragment
            // then calls reloadTrips.
            if (loadNow) {
                historyViewModel.loadHistory(page, favoriteFilter);
            }
        }
        historyViewModel.historyResult.observe(getViewLifecycleOwner(), new TripsLoadedCallback(this, rootView));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only when the list cannot scroll further down,
                // scrolling has stopped, totals are known, and more pages of ten trips exist. With
                // a count of 25 and page 1, ceil(2.5) = 3 > 1, so page 2 is requested.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && TripsPageFragment.this.viewModel.cachedHistory != null && Math.ceil(TripsPageFragment.this.viewModel.cachedHistory.getCount() / 10.0d) > TripsPageFragment.this.viewModel.page) {
                    TripsAdapter adapter = (TripsAdapter) TripsPageFragment.this.recyclerView.getAdapter();
                    // A trailing null item is the loading row of a request already in progress.
                    if (adapter.trips.get(adapter.trips.size() - 1) == null) {
                        return;
                    }
                    // This null entry is the loading row, drawn from item_loading and removed by
                    // TripsLoadedCallback when the page arrives.
                    adapter.trips.add(null);
                    adapter.notifyItemInserted(adapter.trips.size() - 1);
                    HistoryViewModel historyViewModel = TripsPageFragment.this.viewModel;
                    historyViewModel.loadHistory(historyViewModel.page + 1, TripsPageFragment.this.favoriteFilter);
                }
            }
        });
        this.rootView = rootView;
        return this.rootView;
    }

    /**
     * Sets the cached totals to null and the page to 0, empties the list, and requests page 0 for
     * this tab's filter. Does nothing before onCreateView has made the view model.
     */
    public void reloadTrips() {
        HistoryViewModel historyViewModel = this.viewModel;
        if (historyViewModel != null) {
            historyViewModel.cachedHistory = null;
            historyViewModel.page = 0;
            if (this.recyclerView.getAdapter() != null) {
                ((TripsAdapter) this.recyclerView.getAdapter()).trips.clear();
                this.recyclerView.getAdapter().notifyDataSetChanged();
            }
            historyViewModel.loadHistory(historyViewModel.page, this.favoriteFilter);
        }
    }

    /**
     * Called after a favorite toggle succeeds. On the all-trips tab the row stays and is redrawn
     * with its new star. On the favorites tab, the trip's count, distance and CO2 are taken off
     * the cached totals and the row is removed. The empty hint replaces the summary once no rows
     * remain.
     */
    public void onTripRemoved(int position, Trip removedTrip) {
        if (this.favoriteFilter == 0) {
            this.recyclerView.getAdapter().notifyItemChanged(position);
        } else {
            if (this.viewModel.cachedHistory != null) {
                this.viewModel.cachedHistory.setCount(this.viewModel.cachedHistory.getCount() - 1);
                this.viewModel.cachedHistory.setFull_distance(this.viewModel.cachedHistory.getFull_distance() - removedTrip.getDistance());
                this.viewModel.cachedHistory.setFull_co2(this.viewModel.cachedHistory.getFull_co2() - removedTrip.getCo2());
                updateSummary(this.viewModel.cachedHistory.getCount(), this.viewModel.cachedHistory.getFull_distance(), this.viewModel.cachedHistory.getFull_co2());
            }
            ((TripsAdapter) this.recyclerView.getAdapter()).trips.remove(position);
            this.recyclerView.getAdapter().notifyItemRemoved(position);
            if (this.recyclerView.getAdapter().getItemCount() == 0) {
                this.rootView.findViewById(R.id.tripHintContainer).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.infoContainer).setVisibility(View.GONE);
                TextView emptyHint = (TextView) this.rootView.findViewById(R.id.emptyTripText);
                emptyHint.setText(getResources().getString(this.favoriteFilter == 1 ? R.string.empty_hint_favorite : R.string.empty_hint));
            }
        }
    }

    /**
     * Writes the summary: the count label is built by pluralizeRu from a stem and three endings
     * chosen by tripsCount. The distance gets the km label, and CO2 gets a minus sign in front and
     * a kilogram unit after it.
     */
    public final void updateSummary(int tripsCount, float distance, float co2) {
        this.countValue.setText(String.valueOf(tripsCount));
        this.countLabel.setText(UtilsKt.pluralizeRu(getResources().getString(R.string.trips_main), getResources().getString(R.string.trips_one_ending), getResources().getString(R.string.trips_two_more_ending), getResources().getString(R.string.trips_else_ending), tripsCount));
        this.distanceValue.setText(UtilsKt.formatDecimal(distance) + " " + getResources().getString(R.string.km));
        this.co2Value.setText("- " + UtilsKt.formatDecimal(co2) + " кг");
    }

    /**
     * Called from the trip details after a successful favorite toggle: the row at position takes
     * the updated trip and is redrawn.
     */
    public void updateTrip(int position, Trip trip) {
        ((TripsAdapter) this.recyclerView.getAdapter()).trips.set(position, trip);
        this.recyclerView.getAdapter().notifyItemChanged(position);
    }
}
