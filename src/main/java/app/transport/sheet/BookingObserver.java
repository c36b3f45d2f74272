/*
 * Handles the server reply to a booking action started from the cancel slider of the sheet. On
 * success it shows the pause slider instead of the start slider, relabels the cancel slider as
 * cancel trip, and passes the returned booking to the page's listener. On failure the errors
 * appear as a short toast.
 */
package app.transport.sheet;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.Objects;

import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import app.util.UtilsKt;

public final class BookingObserver implements Observer {
    public final TransportSheetFragment.CancelSlideHolder host;
    public final app.ride.sheet.TransportSheetFragment item;

    public BookingObserver(TransportSheetFragment.CancelSlideHolder cancelSlideHolder, app.ride.sheet.TransportSheetFragment page) {
        this.host = cancelSlideHolder;
        this.item = page;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment.CancelSlideHolder cancelSlideHolder = this.host;
        app.ride.sheet.TransportSheetFragment page = this.item;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(cancelSlideHolder);
        // The slider changes and the listener call sit behind two separate success checks; both
        // take the same branch for one reply.
        if (simpleResponse.isSuccess()) {
            cancelSlideHolder.sheet.pauseSwipeBtn.setVisibility(View.VISIBLE);
            cancelSlideHolder.sheet.startSwipeBtn.setVisibility(View.GONE);
            cancelSlideHolder.sheet.cancelSwipeBtn.setText(cancelSlideHolder.sheet.getResources().getString(R.string.cancel_trip));
        }
        Objects.requireNonNull(page);
        if (simpleResponse.isSuccess()) {
            page.listener.onBookingEnded((Booking) simpleResponse.getData());
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
        // The cancel slider is reset on success and on failure, so the user can swipe it again.
        cancelSlideHolder.sheet.cancelSwipeBtn.resetSlider();
    }
}
