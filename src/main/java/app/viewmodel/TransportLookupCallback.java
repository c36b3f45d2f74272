/*
 * Bridges a Retrofit transport lookup to the unlock view model: whichever callback Retrofit calls,
 * result gets one value and then the view model's loading gets false.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

/**
 * Sends the transport response, or a message-only SimpleResponse from the Throwable, to result. In
 * both cases it then passes false to the view model's loading.
 */
public class TransportLookupCallback implements Callback<SimpleResponse<Transport>> {
    public final UnlockViewModel viewModel;
    public final SingleLiveEvent result;

    public TransportLookupCallback(UnlockViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Transport>> call, Response<SimpleResponse<Transport>> response) {
        // Retrofit gives a null body for a non-2xx status, so in that case result receives null
        // rather than a message.
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<Transport>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
