package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

/**
 * After result gets its response, the ending_trip reason is sent with false and null. Both
 * outcomes do this, so the reason id matches R.string.ending_trip either way.
 */
public class EndTripCallback implements x.d<SimpleResponse<Trip>> {
    public final UnlockViewModel viewModel;
    public final SingleLiveEvent result;

    public EndTripCallback(UnlockViewModel viewModel, SingleLiveEvent result) {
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
