package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

/**
 * Works like EndTripCallback but for EndTripViewModel. result gets its response first, then the
 * ending_trip reason with false and null, on both outcomes.
 */
public class TripEndCallback implements x.d<SimpleResponse<Trip>> {
    public final EndTripViewModel viewModel;
    public final SingleLiveEvent result;

    public TripEndCallback(EndTripViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void b(x.b<SimpleResponse<Trip>> call, x.a0<SimpleResponse<Trip>> response) {
        result.j(response.b);
        viewModel.loadingReason.j(new LoadingReason(R.string.ending_trip, false, null));
    }

    @Override
    public void a(x.b<SimpleResponse<Trip>> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
        viewModel.loadingReason.j(new LoadingReason(R.string.ending_trip, false, null));
    }
}
