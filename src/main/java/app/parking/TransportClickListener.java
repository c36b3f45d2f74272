/*
 * Handles a debounced tap on one transport row. When the adapter's listener is set and is not
 * read-only, it marks the view model as loading. It then requests the parking for that transport's
 * serial number with the user's bearer token. It observes the resulting event so that
 * ParkingChooseCallback can return the choice to the caller.
 */
package app.parking;

import android.view.View;

import app.api.ApiClient;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.ParkingCallback;
import app.viewmodel.ParkingDetailViewModel;

import java.util.Objects;

public class TransportClickListener extends DebouncedClickListener {
    public final TransportListAdapter adapter;
    public final int position;

    public TransportClickListener(TransportListAdapter adapter, int position) {
        super();

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSafeClick(View v) {
        TransportListAdapter.TransportListener listener = adapter.listener;
        if (listener != null) {
            String serialNumber = adapter.transports.get(position).getSerial_num();
            // The listener must be a TransportOptions; any other TransportListener fails this
            // cast.
            TransportOptions options = (TransportOptions) listener;
            if (!options.readOnly) {
                ParkingDetailViewModel viewModel = options.activity.viewModel;
                Objects.requireNonNull(viewModel);
                // ParkingCallback delivers the result into this event, and ParkingChooseCallback
                // observes it with the activity as lifecycle owner.
                SingleLiveEvent event = new SingleLiveEvent<>();
                viewModel.loading.postValue(Boolean.TRUE);
                ApiClient.INSTANCE.api.getTransportParking(serialNumber, "Bearer " + UtilsKt.getUserToken()).enqueue(new ParkingCallback(viewModel, event));
                event.observe(options.activity, new ParkingChooseCallback(options, serialNumber));
            }
        }
    }
}
