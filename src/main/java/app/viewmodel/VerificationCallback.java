/*
 * Finishes a verification request. It posts the VerificationWrapper response, or a SimpleResponse
 * with the throwable's message on failure, to the caller's event. On either outcome it then posts
 * false to VerificationViewModel's loading flag; nothing else on the view model changes.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.VerificationWrapper;

public class VerificationCallback implements Callback<SimpleResponse<VerificationWrapper>> {
    public final VerificationViewModel viewModel;
    public final SingleLiveEvent result;

    public VerificationCallback(VerificationViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<VerificationWrapper>> call, Response<SimpleResponse<VerificationWrapper>> response) {
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<VerificationWrapper>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
