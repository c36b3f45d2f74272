/*
 * Reveals the city buttons. VerificationPromptListener attaches it to its prompt, so cities appear
 * only after the user answers the status message.
 */
package app.verification;

import android.view.View;

import androidx.core.util.Consumer;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationShowCitiesListener implements Consumer {
    public final VerificationActivity activity;

    public VerificationShowCitiesListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        activity.citiesContainer.setVisibility(View.VISIBLE);
    }
}
