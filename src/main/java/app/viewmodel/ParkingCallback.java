/*
 * Retrofit callback that posts a parking reply to a one-shot result event and then clears the
 * parking detail view model's loading flag.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingCallback implements Callback<SimpleResponse<Parking>> {
    public final ParkingDetailViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<Parking>> result;

    public ParkingCallback(ParkingDetailViewModel viewModel, SingleLiveEvent<SimpleResponse<Parking>> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Parking>> call, Response<SimpleResponse<Parking>> response) {
        // The result is posted before loading is switched off.
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<Parking>> call, Throwable t) {
        // Network or conversion failures are turned into a SimpleResponse carrying the exception
        // message.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
