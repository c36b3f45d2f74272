/*
 * Retrofit callback for the token request. It saves the token when the body reports success and
 * publishes the outcome to the event passed in.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;

/**
 * Token request callback. The view model argument is accepted but not stored.
 */
public class RegistrationTokenCallback implements Callback<SimpleResponse<String>> {
    public final SingleLiveEvent<SimpleResponse<String>> result;

    public RegistrationTokenCallback(AuthViewModel viewModel, SingleLiveEvent<SimpleResponse<String>> result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<String>> call, Response<SimpleResponse<String>> response) {
        // The token is saved only when the body reports success. The body is passed to the result
        // whether or not it succeeded.
        if (response.body().isSuccess()) {
            // getData holds the token string of the SimpleResponse<String>.
            UtilsKt.saveUserToken(response.body().getData());
        }
        // LiveData's setValue must run on the main thread, which is where Retrofit on Android
        // delivers callbacks by default.
        result.setValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse<String>> call, Throwable t) {
        // A transport failure becomes a SimpleResponse built from the exception message, so
        // observers always receive the same type.
        result.setValue(new SimpleResponse<>(t.getMessage()));
    }
}
