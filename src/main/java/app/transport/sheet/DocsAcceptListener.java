/*
 * Accept action of the updated-documents dialog built by DocumentsDialogRunnable. It sends the
 * acceptance through the account view model and observes the reply with the sheet as lifecycle
 * owner.
 */
package app.transport.sheet;

import androidx.core.util.Consumer;

import java.util.Objects;

import app.viewmodel.AccountViewModel;

public final class DocsAcceptListener implements Consumer {
    public final AccountViewModel accountViewModel;
    public final TransportSheetFragment fragment;

    public DocsAcceptListener(TransportSheetFragment transportSheetFragment, AccountViewModel accountViewModel) {
        this.fragment = transportSheetFragment;
        this.accountViewModel = accountViewModel;
    }

    /**
     * The string from the dialog is not read. Because the sheet is the owner, the reply is not
     * delivered after its lifecycle is destroyed.
     */
    @Override
    public final void accept(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        String str = (String) obj;
        Objects.requireNonNull(transportSheetFragment);
        // Sends the acceptance. ErrorRetryObserver shows the dialog again if that fails or returns
        // a message.
        accountViewModel.acceptAgreements().observe(transportSheetFragment, new ErrorRetryObserver(transportSheetFragment));
    }
}
