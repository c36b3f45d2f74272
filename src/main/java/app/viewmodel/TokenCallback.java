/*
 * Handles the token reply. A successful body's data is saved as the user token and then the body
 * is posted; a failure posts an error response built from the exception message.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import app.util.UtilsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.SimpleResponse;

public class TokenCallback implements Callback<SimpleResponse<String>> {
    public final SingleLiveEvent<SimpleResponse<String>> result;

    public TokenCallback(AuthViewModel viewModel, SingleLiveEvent<SimpleResponse<String>> result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<String>> call, Response<SimpleResponse<String>> response) {
        // The token is saved before the result is posted, so observers of the result can already
        // read the stored token.
        if (response.body().isSuccess())
            UtilsKt.saveUserToken(response.body().getData());

        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse<String>> call, Throwable t) {

        // On failure no token is saved and the stored one is left as it was.
        result.postValue(new SimpleResponse<>(t.getMessage()));
    }
}
