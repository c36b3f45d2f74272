/*
 * Forwards a plain reply to a single-use event: the body as is, or on failure an error response
 * built from the exception message.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.SimpleResponse;

public class SimpleResponseCallback implements Callback<SimpleResponse> {

    public final SingleLiveEvent<SimpleResponse> result;

    public SimpleResponseCallback(AuthViewModel viewModel, SingleLiveEvent<SimpleResponse> result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        // postValue delivers the value on the main thread later. A reply without a body, such as a
        // non-2xx answer, posts null.
        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        // The error response carries the exception message, which may itself be null.
        result.postValue(new SimpleResponse(t.getMessage()));
    }
}
