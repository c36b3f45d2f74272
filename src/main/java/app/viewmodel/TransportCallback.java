/*
 * Retrofit callback for a transport request. On a successful reply it caches the transport in the
 * transport view model. In every case it posts the reply to a one-shot event and clears the
 * loading flag.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

public class TransportCallback implements Callback<SimpleResponse<Transport>> {
    public final TransportViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<Transport>> result;

    public TransportCallback(
            TransportViewModel viewModel,
            SingleLiveEvent<SimpleResponse<Transport>> result
    ) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Transport>> call, Response<SimpleResponse<Transport>> response) {
        if (response.body().isSuccess()) {
            // Only a successful reply replaces the cached transport, so a failed one leaves the
            // previous transport in place even though it is still posted.
            viewModel.transport = response.body().getData();
        }
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<Transport>> call, Throwable t) {
        // On a network failure, the cached transport is left untouched, and only the wrapped
        // exception message is posted.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
