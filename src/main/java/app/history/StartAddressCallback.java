package app.history;

import rf.poputi.App;

public class StartAddressCallback implements App.Callback {
    public final TripsAdapter.TripViewHolder viewHolder;

    public StartAddressCallback(TripsAdapter adapter, TripsAdapter.TripViewHolder tripViewHolder) {
        this.viewHolder = tripViewHolder;
    }

    @Override
    public void onResult(String value, String error) {
        // Shows the resolved start address as given. The error argument is not read here.
        this.viewHolder.fromText.setText(value);
    }
}
