/*
 * Runs as the callback of the user's reply when type buttons exist. It posts a prompt whose own
 * callback reveals the city buttons, so the user picks a city before a type.
 */
package app.verification;

import androidx.core.util.Consumer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.R;
import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationPromptListener implements Consumer {
    public final VerificationActivity activity;

    public VerificationPromptListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        activity.postMessage(new AuthMessage(activity.getResources().getString(R.string.verification_message_3), true,
                UtilsKt.currentTimestamp(), new VerificationShowCitiesListener(activity)), 750);
    }
}
