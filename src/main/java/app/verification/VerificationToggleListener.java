/*
 * Reacts to a loading flag: true calls setLoadingDialog and false hands the activity to
 * postDelayedActivityAction. A null value would throw when it is unboxed.
 */
package app.verification;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationToggleListener implements Observer {
    public final VerificationActivity activity;

    public VerificationToggleListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean loading = (Boolean) obj;
        if (loading) {
            UtilsKt.setLoadingDialog(activity);
        } else {
            UtilsKt.postDelayedActivityAction(activity);
        }
    }
}
