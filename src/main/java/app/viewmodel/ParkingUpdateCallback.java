/*
 * Delivers the reply of a parking lookup. A successful body first updates the view model's parking
 * cache and then reaches the result event. On both success and failure the loading flag is
 * lowered. A network failure becomes an error response built from the exception message.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingUpdateCallback implements Callback<SimpleResponse<Parking>> {

    public final ParkingViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<Parking>> result;

    public ParkingUpdateCallback(ParkingViewModel viewModel, SingleLiveEvent<SimpleResponse<Parking>> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Parking>> call, Response<SimpleResponse<Parking>> response) {
        // The body is never null: ApiClient turns a non-2xx answer into a 200 JSON error.
        if (response.body().isSuccess()) {
            // The cache is updated before the result is set, so observers reacting to the result
            // already find the new transport in the cache.
            viewModel.updateParking(response.body().getData());
        }
        // An unsuccessful body is passed on unchanged, so observers read its errors themselves.
        result.setValue(response.body());
        viewModel.loadingLiveData.setValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<Parking>> call, Throwable t) {
        result.setValue(new SimpleResponse<Parking>(t.getMessage()));
        // Loading is lowered on failure as well, so the indicator does not stay up after a failed
        // call.
        viewModel.loadingLiveData.setValue(false);
    }
}
