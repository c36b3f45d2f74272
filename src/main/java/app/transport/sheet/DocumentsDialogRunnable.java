/*
 * Shows the confirm dialog asking the user to agree to the updated documents. The agree button
 * runs DocsAcceptListener and the open-documents button runs DocsWebViewOpener. ErrorRetryObserver
 * posts this runnable, so a failed acceptance shows the dialog again.
 */
package app.transport.sheet;

import app.util.UtilsKt;
import app.viewmodel.AccountViewModel;

public final class DocumentsDialogRunnable implements Runnable {
    public final AccountViewModel accountViewModel;
    public final TransportSheetFragment fragment;

    public DocumentsDialogRunnable(TransportSheetFragment transportSheetFragment, AccountViewModel accountViewModel) {
        this.fragment = transportSheetFragment;
        this.accountViewModel = accountViewModel;
    }

    @Override
    public final void run() {
        TransportSheetFragment transportSheetFragment = this.fragment;
        // requireContext throws if the sheet has lost its context by the time the posted runnable
        // runs.
        UtilsKt.showConfirmDialog(transportSheetFragment.requireContext(), "Мы обновили документы", "Нажимая \"Я согласен\", ты подтверждаешь, что прочел обновлённые документы и согласен с условиями работы сервиса.", "Я согласен", "Открыть документы", null, new DocsAcceptListener(transportSheetFragment, accountViewModel), new DocsWebViewOpener(transportSheetFragment), false, null);
    }
}
