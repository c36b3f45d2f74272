/*
 * Hands a request's reply to a result event and lowers the account view model's loading flag after
 * both success and failure.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.SimpleResponse;

public class LoadingStateCallback implements Callback<SimpleResponse> {

    public final AccountViewModel loadingViewModel;
    public final SingleLiveEvent<SimpleResponse> result;

    public LoadingStateCallback(AccountViewModel loadingViewModel, SingleLiveEvent<SimpleResponse> result) {
        this.loadingViewModel = loadingViewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        // The result is set before loading goes false, so observers of loading already find the
        // reply. setValue relies on Retrofit calling back on the main thread on Android.
        result.setValue(response.body());
        loadingViewModel.loading.setValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        result.setValue(new SimpleResponse(t.getMessage()));
        // Loading is lowered on failure too, so the flag does not stay raised after a failed call.
        loadingViewModel.loading.setValue(false);
    }
}
