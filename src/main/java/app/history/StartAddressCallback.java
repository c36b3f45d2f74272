package app.history;

import rf.poputi.App;

public class StartAddressCallback implements App.Callback {
    public final TripsAdapter.TripViewHolder viewHolder;

    public StartAddressCallback(TripsAdapter adapter, TripsAdapter.TripViewHolder tripViewHolder) {
        this.viewHolder = tripViewHolder;
        // The holder's latest lookup marks the text, so that an earlier one, for the trip the
        // holder showed before it was bound again, does not write over it.
        tripViewHolder.fromText.setTag(this);
    }

    @Override
    public void onResult(String value, String locality) {
        // Shows the resolved start address as given. The locality argument is not read here.
        if (this.viewHolder.fromText.getTag() == this) {
            this.viewHolder.fromText.setText(value);
        }
    }
}
