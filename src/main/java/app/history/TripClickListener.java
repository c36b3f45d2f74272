/*
 * Handles a tap on a trip row through onSafeClick. It fades out the container view, then after 100
 * ms a TripDetailsRunnable swaps in the details fragment for the trip and position read at tap
 * time.
 */
package app.history;

import android.os.Handler;
import android.view.View;

import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

import app.ui.DebouncedClickListener;
import app.util.UtilsKt;

public class TripClickListener extends DebouncedClickListener {
    public final TripsAdapter adapter;
    public final TripsAdapter.TripViewHolder viewHolder;

    public TripClickListener(TripsAdapter adapter, TripsAdapter.TripViewHolder viewHolder) {
        super();
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onSafeClick(View view) {
        if (this.adapter.actionListener != null) {
            int position = this.viewHolder.getLayoutPosition();
            Trip trip = this.adapter.trips.get(this.viewHolder.getLayoutPosition());
            TripsPageFragment.TripActions listener = (TripsPageFragment.TripActions) this.adapter.actionListener;
            TripsPageFragment fragment = listener.fragment;
            // Without an activity there is no container to fade or replace, so the tap does
            // nothing.
            if (fragment.getActivity() != null) {
                UtilsKt.fadeOutView(fragment.getActivity().findViewById(R.id.container));
                new Handler().postDelayed(new TripDetailsRunnable(listener, trip, position), 100);
            }
        }
    }
}
