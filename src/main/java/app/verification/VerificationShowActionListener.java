/*
 * Makes the send button visible again. It is the callback of the success message after a
 * submission, when the button has just been relabeled to finish the screen.
 */
package app.verification;

import android.view.View;

import androidx.core.util.Consumer;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationShowActionListener implements Consumer {
    public final VerificationActivity activity;

    public VerificationShowActionListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        activity.sendButton.setVisibility(View.VISIBLE);
    }
}
