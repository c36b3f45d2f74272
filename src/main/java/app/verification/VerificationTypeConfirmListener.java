package app.verification;

import androidx.core.util.Consumer;

import java9.util.Optional;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationTypeConfirmListener implements Consumer {
    public final VerificationActivity activity;
    public final Optional types;

    public VerificationTypeConfirmListener(VerificationActivity verificationActivity, Optional optional) {
        this.activity = verificationActivity;
        this.types = optional;
    }

    @Override
    public final void accept(Object obj) {
        // VerificationTypeSelectedListener builds this only with a present Optional. An empty one
        // would make get() throw.
        activity.setupSendButton((VerificationActivity.UserRole) types.get());
    }
}
