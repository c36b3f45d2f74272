/*
 * Finishes a request for an array of stories. It posts the body, or a SimpleResponse holding the
 * throwable's message on failure, to the caller's event. It then posts false to the
 * ProgressViewModel's loading flag, so the flag ends false whichever way the request went.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Story;

public class StoryCallback implements Callback<SimpleResponse<Story[]>> {
    public final ProgressViewModel viewModel;
    public final SingleLiveEvent result;

    public StoryCallback(ProgressViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onFailure(Call<SimpleResponse<Story[]>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.postValue(false);
    }

    @Override
    public void onResponse(Call<SimpleResponse<Story[]>> call, Response<SimpleResponse<Story[]>> response) {
        result.postValue(response.body());
        viewModel.loading.postValue(false);
    }
}
