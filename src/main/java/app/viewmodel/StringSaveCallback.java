package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;

/**
 * Save callback that copies the email into the view model only after the server reports success.
 */
public class StringSaveCallback implements Callback<SimpleResponse> {
    public final AuthViewModel viewModel;
    public final String email;
    public final SingleLiveEvent<SimpleResponse> result;

    public StringSaveCallback(
            AuthViewModel viewModel,
            String email,
            SingleLiveEvent<SimpleResponse> result
    ) {
        this.viewModel = viewModel;
        this.email = email;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        if (response.body().isSuccess()) {
            // A failed save leaves the previous email untouched. The result below is posted
            // either way.
            viewModel.email = this.email;
        }
        result.setValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        result.setValue(new SimpleResponse<>(t.getMessage()));
    }
}
