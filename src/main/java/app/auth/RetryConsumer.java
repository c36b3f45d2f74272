package app.auth;

import rf.poputi.Views.Auth.AuthActivity;

/**
 * Returns the auth flow to phone input; the argument is ignored.
 */
public final class RetryConsumer implements j.i.i.b {
    public final AuthActivity activity;

    public RetryConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        this.activity.showPhoneInput();
    }
}
