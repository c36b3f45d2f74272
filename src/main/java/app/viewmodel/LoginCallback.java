package app.viewmodel;

import app.ui.SingleLiveEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.SimpleResponse;

public class LoginCallback implements Callback<SimpleResponse> {
    public final AuthViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse> result;
    public final String phone;

    public LoginCallback(AuthViewModel viewModel, SingleLiveEvent<SimpleResponse> result, String phone) {
        this.viewModel = viewModel;
        this.result = result;
        this.phone = phone;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        // Posts the body as it is; a non-2xx response posts null.
        result.postValue(response.body());
        // The phone is stored whenever any response arrives, even one without a body.
        viewModel.phone = phone;
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        // On failure the phone is not stored.
        result.postValue(new SimpleResponse(t.getMessage()));
    }
}
