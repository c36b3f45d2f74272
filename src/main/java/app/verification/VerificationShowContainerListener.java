/*
 * Reveals the verification type buttons. VerificationCitySelectedListener attaches it to the
 * message posted after a city is chosen, so types follow the city step.
 */
package app.verification;

import android.view.View;

import androidx.core.util.Consumer;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationShowContainerListener implements Consumer {
    public final VerificationActivity activity;

    public VerificationShowContainerListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        activity.typesContainer.setVisibility(View.VISIBLE);
    }
}
