/*
 * Callback for the prompt of the role with ordinal 1: it configures the send button for that role,
 * just as VerificationTypeConfirmListener does. The Optional holds a value when built by
 * VerificationTypeSelectedListener, which checks isPresent() first.
 */
package app.verification;

import androidx.core.util.Consumer;

import java9.util.Optional;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationTypeSubmitListener implements Consumer {
    public final VerificationActivity activity;
    public final Optional role;

    public VerificationTypeSubmitListener(VerificationActivity verificationActivity, Optional optional) {
        this.activity = verificationActivity;
        this.role = optional;
    }

    @Override
    public final void accept(Object obj) {
        activity.setupSendButton((VerificationActivity.UserRole) role.get());
    }
}
