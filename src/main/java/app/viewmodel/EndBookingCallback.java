/*
 * Retrofit callback for ending a booking on the unlock view model. It posts the reply to a
 * one-shot event and then posts a LoadingReason built from the ending_book string, false and null.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;

public class EndBookingCallback implements Callback<SimpleResponse<Booking>> {
    public final UnlockViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<Booking>> result;

    public EndBookingCallback(UnlockViewModel viewModel, SingleLiveEvent<SimpleResponse<Booking>> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Booking>> call, Response<SimpleResponse<Booking>> response) {
        result.postValue(response.body());
        // The loading reason follows the result and is identical on the success and failure paths.
        viewModel.loadingReason.postValue(new LoadingReason(R.string.ending_book, false, null));
    }

    @Override
    public void onFailure(Call<SimpleResponse<Booking>> call, Throwable t) {
        // A failure is reported as a SimpleResponse built from the exception message, and the same
        // loading reason is then posted.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loadingReason.postValue(new LoadingReason(R.string.ending_book, false, null));
    }
}
