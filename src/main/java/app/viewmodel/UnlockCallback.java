/*
 * Retrofit callback for unlocking. It posts a LoadingReason built from the unlocking_lock string,
 * false and null on the transport view model, then passes the reply to a one-shot event.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;

public class UnlockCallback implements Callback<SimpleResponse> {
    public final TransportViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse> result;

    public UnlockCallback(TransportViewModel viewModel, SingleLiveEvent<SimpleResponse> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        // Here the loading reason is posted before the result, which is the reverse of the booking
        // callbacks.
        viewModel.loadingReason.postValue(new LoadingReason(R.string.unlocking_lock, false, null));
        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        viewModel.loadingReason.postValue(new LoadingReason(R.string.unlocking_lock, false, null));
        // On failure, the same loading reason comes first, followed by a SimpleResponse built from
        // the exception message.
        result.postValue(new SimpleResponse<>(t.getMessage()));
    }
}
