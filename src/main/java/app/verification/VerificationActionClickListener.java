/*
 * Handles a debounced tap on the activity's send button. It posts the button's current label as a
 * chat message carrying the given consumer, then hides the button.
 */
package app.verification;

import android.view.View;

import androidx.core.util.Consumer;

import app.ui.DebouncedClickListener;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Views.Verification.VerificationActivity;

import app.util.UtilsKt;

public class VerificationActionClickListener extends DebouncedClickListener {
    public final VerificationActivity activity;
    public final Consumer listener;

    public VerificationActionClickListener(VerificationActivity activity, Consumer listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSafeClick(View view) {
        activity.viewModel.postMessage(new AuthMessage(activity.sendButton.getText().toString(), false,
                UtilsKt.currentTimestamp(), listener));
        // Hiding the button right after posting stops the same step from being sent twice.
        // VerificationReadyListener and the show listeners make it visible again.
        activity.sendButton.setVisibility(View.GONE);
    }
}
