/*
 * Action of the referral-code question posted by RegisterResultConsumer. It ignores its value and
 * switches the auth activity to the referral-code input.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity.AuthFormListener;

public final class ReferralPromptConsumer implements Consumer {
    public final AuthFormListener listener;

    public ReferralPromptConsumer(AuthFormListener authFormListener) {
        this.listener = authFormListener;
    }

    @Override
    public final void accept(Object obj) {
        this.listener.activity.showReferralInput();
    }
}
