/*
 * Closes the verification screen when invoked as a message callback. VerificationReadyListener
 * picks it when no type buttons exist to choose from.
 */
package app.verification;

import androidx.core.util.Consumer;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationFinishListener implements Consumer {
    public final VerificationActivity activity;

    public VerificationFinishListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        activity.finish();
    }
}
