/*
 * Reusable Retrofit callback that forwards a plain SimpleResponse into a SingleLiveEvent supplied
 * by the caller. On response it posts the body; on failure it posts a new SimpleResponse holding
 * the throwable's message. The view model argument is accepted but not kept, so no loading flag
 * changes.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;

public class ActionCallback implements Callback<SimpleResponse> {
    public final SingleLiveEvent result;

    public ActionCallback(VerificationViewModel viewModel, SingleLiveEvent result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
    }
}
