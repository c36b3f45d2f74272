/*
 * Finishes a user request for AccountViewModel. On success it first replaces the view model's
 * userResult with a new SimpleResponse wrapping only the returned user, then posts the full body
 * to the caller's event. Both outcomes end with false posted to loading. A failure posts only to
 * the event and leaves userResult unchanged.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;

public class UserCallback implements Callback<SimpleResponse<User>> {
    public final AccountViewModel viewModel;
    public final SingleLiveEvent result;

    public UserCallback(AccountViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onFailure(Call<SimpleResponse<User>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }

    @Override
    public void onResponse(Call<SimpleResponse<User>> call, Response<SimpleResponse<User>> response) {
        if (response.body().isSuccess())
            viewModel.userResult.postValue(new SimpleResponse<>(response.body().getData()));

        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }
}
