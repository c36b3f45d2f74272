/*
 * Handles the reply to a rent started from a trip slider holder for one fixed page. On success it
 * opens the lock key dialog when the transport has a code, then shows the trip on that page. On
 * failure the errors appear in an attention dialog. Unlike RentResultObserver, the page is fixed
 * when the observer is built, and error codes are not checked.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.ui.lockkey.LockKeyDialog;
import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;

public final class RentTripObserver implements Observer {
    public final TransportSheetFragment.TripSlideHolder host;
    public final app.ride.sheet.TransportSheetFragment item;

    public RentTripObserver(TransportSheetFragment.TripSlideHolder tripSlideHolder, app.ride.sheet.TransportSheetFragment page) {
        this.host = tripSlideHolder;
        this.item = page;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment.TripSlideHolder tripSlideHolder = this.host;
        app.ride.sheet.TransportSheetFragment page = this.item;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(tripSlideHolder);
        if (simpleResponse.isSuccess()) {
            if (((Trip) simpleResponse.getData()).getTransport().getCode() != null) {
                // The dialog goes on the sheet's child fragment manager, so it is tied to the
                // sheet rather than the page.
                LockKeyDialog.showLockKeyDialog(tripSlideHolder.sheet.getChildFragmentManager(), ((Trip) simpleResponse.getData()).getTransport().getCode());
            }
            page.showTrip((Trip) simpleResponse.getData());
            return;
        }
        // Reached only when the reply failed, because the success branch returns.
        UtilsKt.showAttentionDialog(tripSlideHolder.sheet.requireContext(), simpleResponse.getErrors());
    }
}
