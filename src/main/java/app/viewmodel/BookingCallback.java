/*
 * Retrofit callback for a booking request on the unlock view model. It hands the reply to a
 * one-shot result event and then posts a LoadingReason built from the booking string, false and
 * null. It does this on success and failure alike.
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

public class BookingCallback implements Callback<SimpleResponse<Booking>> {
    public final UnlockViewModel viewModel;
    public final SingleLiveEvent<SimpleResponse<Booking>> result;

    public BookingCallback(UnlockViewModel viewModel, SingleLiveEvent<SimpleResponse<Booking>> result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Booking>> call, Response<SimpleResponse<Booking>> response) {
        result.postValue(response.body());
        // The loading reason is posted after the result, with the same arguments on both paths.
        viewModel.loadingReason.postValue(new LoadingReason(R.string.booking, false, null));
    }

    @Override
    public void onFailure(Call<SimpleResponse<Booking>> call, Throwable t) {
        // A failure becomes a SimpleResponse holding the exception message, followed by the same
        // loading reason.
        result.postValue(new SimpleResponse<>(t.getMessage()));
        viewModel.loadingReason.postValue(new LoadingReason(R.string.booking, false, null));
    }
}
