/*
 * Consumer that ignores its value and asks the auth activity to request a verification code. It
 * keeps only the activity reference.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity;

public final class ShowAuthConsumer implements Consumer {
    public final AuthActivity activity;

    public ShowAuthConsumer(AuthActivity authActivity) {
        this.activity = authActivity;
    }

    @Override
    public final void accept(Object obj) {
        this.activity.requestVerificationCode();
    }
}
