/*
 * Closes the verification screen on a debounced tap. VerificationSubmitResponseListener installs
 * it on the send button after a successful submission.
 */
package app.verification;

import android.view.View;

import rf.poputi.Views.Verification.VerificationActivity;

import app.ui.DebouncedClickListener;

public class VerificationFinishClickListener extends DebouncedClickListener {
    public final VerificationActivity activity;

    public VerificationFinishClickListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public void onSafeClick(View view) {
        activity.finish();
    }
}
