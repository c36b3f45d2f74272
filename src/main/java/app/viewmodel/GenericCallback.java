/*
 * Retrofit callback that delivers a SimpleResponse reply, or a SimpleResponse made from the
 * failure message, to a one-shot result event, without touching any loading state.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;

public class GenericCallback implements Callback<SimpleResponse> {
    public final SingleLiveEvent<SimpleResponse> result;

    public GenericCallback(AuthViewModel viewModel, SingleLiveEvent<SimpleResponse> result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        // setValue, unlike postValue, must run on the main thread.
        result.setValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        // The failure path also uses setValue, so it carries the same main-thread requirement.
        result.setValue(new SimpleResponse<>(t.getMessage()));
    }
}
