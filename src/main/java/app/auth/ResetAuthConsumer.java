package app.auth;

import rf.poputi.Views.Auth.AuthActivity;

/**
 * Asks for a new verification code; the argument is ignored.
 */
public final class ResetAuthConsumer implements j.i.i.b {
    public final AuthActivity activity;

    public ResetAuthConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        this.activity.requestVerificationCode();
    }
}
