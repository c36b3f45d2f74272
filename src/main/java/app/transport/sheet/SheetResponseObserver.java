/*
 * Hands a reply from the cancel slider to the page and then rearms the slider.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import java.util.Objects;

import rf.poputi.Data.Models.SimpleResponse;

public final class SheetResponseObserver implements Observer {
    public final TransportSheetFragment.CancelSlideHolder host;
    public final app.ride.sheet.TransportSheetFragment item;

    public SheetResponseObserver(TransportSheetFragment.CancelSlideHolder host, app.ride.sheet.TransportSheetFragment item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment.CancelSlideHolder host = this.host;
        app.ride.sheet.TransportSheetFragment item = this.item;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(host);
        // The page deals with success and failure itself; the cancel slider is reset afterwards in
        // every case so it can be swiped again.
        item.onTripResponse(simpleResponse);
        host.sheet.cancelSwipeBtn.resetSlider();
    }
}
