package app.parking;

import android.view.View;

import app.api.ApiClient;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.ParkingCallback;
import app.viewmodel.ParkingDetailViewModel;

import java.util.Objects;

/**
 * In editable mode, tapping a transport row sends its serial number to chooseParking. The result
 * comes back through ParkingChooseCallback.
 */
public class TransportClickListener extends DebouncedClickListener {
    public final TransportAdapter2 item;
    public final int position;

    public TransportClickListener(TransportAdapter2 item, int position) {
        super();

        this.item = item;
        this.position = position;
    }

    @Override
    public void onSafeClick(View v) {
        TransportAdapter2 adapter = this.item;
        TransportAdapter2.TransportListener listener = adapter.listener;
        if (listener != null) {
            String parking = adapter.transports.get(position).getSerial_num();
            // The adapter's listener must be a TransportOptions; any other implementation throws
            // ClassCastException here.
            TransportOptions options = (TransportOptions) listener;
            if (!options.readOnly) {
                ParkingDetailViewModel viewModel = options.activity.viewModel;
                Objects.requireNonNull(viewModel);
                // A fresh event per click means each observer sees only the response to its own
                // request.
                SingleLiveEvent event = new SingleLiveEvent<>();
                viewModel.loading.postValue(Boolean.TRUE);
                ApiClient.INSTANCE.api.getTransportParking(parking, "Bearer " + UtilsKt.getUserToken()).enqueue(new ParkingCallback(viewModel, event));
                event.observe(options.activity, new ParkingChooseCallback(options, parking));
            }
        }
    }
}
