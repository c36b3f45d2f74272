/*
 * Handles the reply to a request made from the pause slider of a rent holder, for one fixed page.
 * On success the pause slider is relabelled continue rent and the returned trip is shown on the
 * page in its waiting form. On failure the errors appear as a short toast. The slider is reset in
 * both cases.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

public final class ContinueRentTransportObserver implements Observer {
    public final TransportSheetFragment.RentSlideHolder host;
    public final app.ride.sheet.TransportSheetFragment item;

    public ContinueRentTransportObserver(TransportSheetFragment.RentSlideHolder rentSlideHolder, app.ride.sheet.TransportSheetFragment page) {
        this.host = rentSlideHolder;
        this.item = page;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment.RentSlideHolder rentSlideHolder = this.host;
        app.ride.sheet.TransportSheetFragment page = this.item;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(rentSlideHolder);
        if (simpleResponse.isSuccess()) {
            rentSlideHolder.sheet.pauseSwipeBtn.setText(rentSlideHolder.sheet.getResources().getString(R.string.continue_rent));
            // Unlike ContinueRentTripObserver, which calls showTrip on the same kind of reply,
            // this shows the trip as waiting.
            page.showWaitingTrip((Trip) simpleResponse.getData());
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
        rentSlideHolder.sheet.pauseSwipeBtn.resetSlider();
    }
}
