/*
 * Completes an end-trip request for EndTripViewModel. On either outcome it posts the result to the
 * caller's event, then sets the view model's loadingReason to ending_trip with false and no step
 * list. It does what EndTripCallback does, but writes to EndTripViewModel instead of
 * UnlockViewModel.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

public class TripEndCallback implements Callback<SimpleResponse<Trip>> {
    public final EndTripViewModel viewModel;
    public final SingleLiveEvent result;

    public TripEndCallback(EndTripViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Trip>> call, Response<SimpleResponse<Trip>> response) {
        result.postValue(response.body());
        viewModel.loadingReason.postValue(new LoadingReason(R.string.ending_trip, false, null));
    }

    @Override
    public void onFailure(Call<SimpleResponse<Trip>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loadingReason.postValue(new LoadingReason(R.string.ending_trip, false, null));
    }
}
