/*
 * On a successful lookup of a transport, opens a TransportSheet dialog for it, passing the
 * transport as a parcelable argument and routing its listener to the sheet through
 * PageListenerAdapter. On failure the errors appear as a short toast.
 */
package app.transport.sheet;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.ride.sheet.TransportSheet;
import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

public final class TransportChooseObserver implements Observer {
    public final TransportSheetFragment fragment;

    public TransportChooseObserver(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(transportSheetFragment);
        if (simpleResponse.isSuccess()) {
            Transport transport = (Transport) simpleResponse.getData();
            TransportSheet transportSheet = new TransportSheet();
            Bundle bundle = new Bundle();
            // Passed through the arguments bundle under transport_arg, which the dialog keeps
            // across its own recreation.
            bundle.putParcelable("transport_arg", transport);
            transportSheet.setArguments(bundle);
            // The listener is a plain field, not part of the bundle, so it is set before show.
            transportSheet.listener = new PageListenerAdapter(transportSheetFragment);
            // Shown on the parent fragment manager under the tag transport_choose, next to the
            // sheet rather than inside it.
            transportSheet.show(transportSheetFragment.getParentFragmentManager(), "transport_choose");
            return;
        }
        UtilsKt.showShortToast(simpleResponse.getErrors());
    }
}
