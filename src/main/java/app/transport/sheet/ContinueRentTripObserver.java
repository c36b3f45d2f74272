/*
 * Handles the reply to a request made from the pause slider of a rent holder, for one fixed page.
 * On success the slider is relabelled continue rent and the page shows the trip in its normal
 * form. On failure the errors appear as a short toast.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

public final class ContinueRentTripObserver implements Observer {
    public final TransportSheetFragment.RentSlideHolder host;
    public final app.ride.sheet.TransportSheetFragment item;

    public ContinueRentTripObserver(TransportSheetFragment.RentSlideHolder rentSlideHolder, app.ride.sheet.TransportSheetFragment page) {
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
            page.showTrip((Trip) simpleResponse.getData());
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
        // Reset runs after either branch so the slider is never left in its swiped position.
        rentSlideHolder.sheet.pauseSwipeBtn.resetSlider();
    }
}
