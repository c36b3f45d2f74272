/*
 * Observes the reply to the documents acceptance and shows the documents dialog again when the
 * acceptance did not go through cleanly.
 */
package app.transport.sheet;

import android.os.Handler;

import androidx.lifecycle.Observer;

import java.util.Objects;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Main.MainActivity;

public final class ErrorRetryObserver implements Observer {
    public final TransportSheetFragment fragment;

    public ErrorRetryObserver(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(transportSheetFragment);
        // A successful reply that still carries a message is treated like a failure, and the
        // dialog is shown again.
        if (!simpleResponse.isSuccess() || simpleResponse.getMessage() != null) {
            // Posting to a Handler shows the dialog on a later turn of the looper, not inside the
            // LiveData callback. The cast assumes the host activity is MainActivity, whose view
            // model becomes the account view model for the next attempt.
            new Handler().post(new DocumentsDialogRunnable(transportSheetFragment, ((MainActivity) transportSheetFragment.getActivity()).viewModel));
        }
    }
}
