package app.viewmodel;

import app.ui.SingleLiveEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.SimpleResponse;

public class LoginCallback implements Callback<SimpleResponse> {
    public final AuthViewModel api;
    public final SingleLiveEvent<SimpleResponse> result;
    public final String token;

    public LoginCallback(AuthViewModel api, SingleLiveEvent<SimpleResponse> result, String token) {
        this.api = api;
        this.result = result;
        this.token = token;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        // Posts the body as it is; a non-2xx response posts null.
        result.postValue(response.body());
        // The token is stored whenever any response arrives, even one without a body.
        api.draftValue = token;
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        // On failure the token is not stored.
        result.postValue(new SimpleResponse(t.getMessage()));
    }
}
