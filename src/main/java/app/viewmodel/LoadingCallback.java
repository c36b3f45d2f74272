/*
 * Retrofit callback tied to a LoadingViewModel. On response it posts the body, and on failure a
 * SimpleResponse holding the throwable's message, to the caller's event. In both cases it then
 * posts false to the view model's loading flag. It never posts true; only the lowering happens
 * here.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;

public class LoadingCallback implements Callback<SimpleResponse> {
    public final LoadingViewModel viewModel;
    public final SingleLiveEvent result;

    public LoadingCallback(LoadingViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
