package app.verification;

import j.p.q_2;

import app.util.UtilsKt;
import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationToggleListener implements q_2 {
    public final VerificationActivity activity;

    public VerificationToggleListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void a(Object obj) {
        // True shows the progress indicator and false hides it. A null value would throw when
        // unboxed.
        Boolean loading = (Boolean) obj;
        if (loading) {
            UtilsKt.showProgress(activity);
        } else {
            UtilsKt.hideProgress(activity);
        }
    }
}
