/*
 * Retrofit callback for a trip start. It posts the reply to a one-shot event and then clears the
 * parking search view model's loading flag.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;

public class TripCallback implements Callback<SimpleResponse<Trip>> {
    public final ParkingSearchViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<Trip>> result;

    public TripCallback(ParkingSearchViewModel viewModel, SingleLiveEvent<SimpleResponse<Trip>> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Trip>> call, Response<SimpleResponse<Trip>> response) {
        // The trip reply is posted before loading is turned off.
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<Trip>> call, Throwable t) {
        // A failure becomes a SimpleResponse holding the exception message, and the same loading
        // reset follows.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
