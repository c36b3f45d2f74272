/*
 * Makes the send button visible, as the callback of the error message that
 * VerificationSubmitResponseListener adds when a submission fails.
 */
package app.verification;

import android.view.View;

import androidx.core.util.Consumer;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationShowSubmitListener implements Consumer {
    public final VerificationActivity activity;

    public VerificationShowSubmitListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        // This brings the next button back after the failure message.
        activity.sendButton.setVisibility(View.VISIBLE);
    }
}
