package app.verification;

import j.i.i.b;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationShowActionListener implements b {
    public final VerificationActivity activity;

    public VerificationShowActionListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        // Follow-up of the success message, after which the next button finishes the screen.
        activity.nextButton.setVisibility(0);
    }
}
