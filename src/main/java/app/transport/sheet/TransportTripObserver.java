/*
 * Turns a successful trip reply into a new pager page. The trip's transport becomes the page model
 * with the trip attached to it, the lock key dialog opens when the transport has a code, and the
 * sheet adds the page. Failures show the errors in an attention dialog.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.ui.lockkey.LockKeyDialog;
import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;

public final class TransportTripObserver implements Observer {
    public final PageListenerAdapter sheet;

    public TransportTripObserver(PageListenerAdapter pageListenerAdapter) {
        this.sheet = pageListenerAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        PageListenerAdapter pageListenerAdapter = this.sheet;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(pageListenerAdapter);
        if (simpleResponse.isSuccess()) {
            Transport transport = ((Trip) simpleResponse.getData()).getTransport();
            transport.setTrip((Trip) simpleResponse.getData());
            // The trip's own transport reference is cleared, so the transport holds the trip and
            // the trip no longer points back at the transport.
            transport.getTrip().setTransport(null);
            if (transport.getCode() != null) {
                LockKeyDialog.showLockKeyDialog(pageListenerAdapter.fragment.getChildFragmentManager(), transport.getCode());
            }
            // The page is added after the lock key dialog is requested, using the sheet held by
            // the adapter.
            pageListenerAdapter.fragment.addTransportPage(transport);
            return;
        }
        UtilsKt.showAttentionDialog(pageListenerAdapter.fragment.requireContext(), simpleResponse.getErrors());
    }
}
