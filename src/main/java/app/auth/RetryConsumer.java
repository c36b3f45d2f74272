/*
 * Consumer that ignores its argument and returns the activity to phone input through
 * showPhoneInput.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity;

public final class RetryConsumer implements Consumer {
    public final AuthActivity activity;

    public RetryConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        this.activity.showPhoneInput();
    }
}
