/*
 * Completes a startPause request started by UnlockViewModel. On either outcome it posts the result
 * to the caller's event, then replaces the view model's loadingReason with starting_pause and
 * false. That undoes the reason startPause raised with true, and the ordering means observers get
 * the trip before the flag drops.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

public class StartPauseCallback implements Callback<SimpleResponse<Trip>> {
    public final UnlockViewModel viewModel;
    public final SingleLiveEvent result;

    public StartPauseCallback(UnlockViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Trip>> call, Response<SimpleResponse<Trip>> response) {
        result.postValue(response.body());
        viewModel.loadingReason.postValue(new LoadingReason(R.string.starting_pause, false, null));
    }

    @Override
    public void onFailure(Call<SimpleResponse<Trip>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loadingReason.postValue(new LoadingReason(R.string.starting_pause, false, null));
    }
}
