/*
 * Retrofit callback that passes a bank-card SimpleResponse reply to a one-shot result event and
 * then clears the bank-card view model's loading flag.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;

public class BankCardResultCallback implements Callback<SimpleResponse> {
    public final BankCardViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse> result;

    public BankCardResultCallback(BankCardViewModel viewModel, SingleLiveEvent<SimpleResponse> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        // The result is posted first and the loading flag is cleared afterwards, on both paths.
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        // On failure, the exception message is wrapped in a SimpleResponse so the event never
        // carries a raw Throwable.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
