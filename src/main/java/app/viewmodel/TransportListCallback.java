/*
 * Forwards the active-transport list response to the caller's SingleLiveEvent, or a SimpleResponse
 * holding the throwable's message on failure. The UnlockViewModel argument is not kept, so
 * getTransports changes neither loading nor loadingReason.
 */
package app.viewmodel;

import java.util.List;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

public class TransportListCallback implements Callback<SimpleResponse<List<Transport>>> {
    public final SingleLiveEvent result;

    public TransportListCallback(UnlockViewModel viewModel, SingleLiveEvent result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<List<Transport>>> call, Response<SimpleResponse<List<Transport>>> response) {
        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse<List<Transport>>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
    }
}
