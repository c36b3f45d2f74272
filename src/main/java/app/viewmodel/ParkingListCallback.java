/*
 * Retrofit callback for a parking list. It posts the reply to a one-shot event and clears the
 * cities view model's loading flag, so parking list requests share that flag with the city load.
 */
package app.viewmodel;

import java.util.List;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingListCallback implements Callback<SimpleResponse<List<Parking>>> {
    public final CitiesViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<List<Parking>>> result;

    public ParkingListCallback(CitiesViewModel viewModel, SingleLiveEvent<SimpleResponse<List<Parking>>> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<List<Parking>>> call, Response<SimpleResponse<List<Parking>>> response) {
        // The result is posted first, and the loading flag is then reset on the cities view model.
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<List<Parking>>> call, Throwable t) {
        // On failure, the exception message is wrapped in a SimpleResponse, and loading is cleared
        // as on success.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
