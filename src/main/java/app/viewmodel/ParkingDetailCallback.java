/*
 * Retrofit callback that writes a parking reply into the detail view model's parkingResult field
 * instead of a per-call event, then clears the loading flag.
 */
package app.viewmodel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingDetailCallback implements Callback<SimpleResponse<Parking>> {
    public final ParkingDetailViewModel viewModel;

    public ParkingDetailCallback(ParkingDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Parking>> call, Response<SimpleResponse<Parking>> response) {
        // Replies land in the shared parkingResult, so each request overwrites whatever the
        // previous one posted.
        viewModel.parkingResult.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<Parking>> call, Throwable t) {
        // A failure replaces parkingResult with a SimpleResponse holding only the exception
        // message.
        viewModel.parkingResult.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
