/*
 * Retrofit callback that posts a promocode reply to a one-shot result event and then clears the
 * promocode view model's loading flag.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Promocode;
import rf.poputi.Data.Models.SimpleResponse;

public class PromocodeCallback implements Callback<SimpleResponse<Promocode>> {
    public final PromocodeViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<Promocode>> result;

    public PromocodeCallback(PromocodeViewModel viewModel, SingleLiveEvent<SimpleResponse<Promocode>> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Promocode>> call, Response<SimpleResponse<Promocode>> response) {
        // The reply goes to the event before loading is set to false.
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }

    @Override
    public void onFailure(Call<SimpleResponse<Promocode>> call, Throwable t) {
        // A failed call yields a SimpleResponse built from the exception message, and loading is
        // then cleared the same way.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }
}
