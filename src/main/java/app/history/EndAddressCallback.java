package app.history;

import rf.poputi.App;

public class EndAddressCallback implements App.Callback {
    public final TripsAdapter.TripViewHolder viewHolder;

    public EndAddressCallback(TripsAdapter adapter, TripsAdapter.TripViewHolder tripViewHolder) {
        this.viewHolder = tripViewHolder;
    }

    @Override
    public void onResult(String value, String error) {
        // Shows the resolved end address as given. The error argument is not read here.
        this.viewHolder.toText.setText(value);
    }
}
