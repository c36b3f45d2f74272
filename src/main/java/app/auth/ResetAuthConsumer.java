/*
 * Consumer whose accept ignores its argument and calls requestVerificationCode on the activity.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity;

public final class ResetAuthConsumer implements Consumer {
    public final AuthActivity activity;

    public ResetAuthConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        this.activity.requestVerificationCode();
    }
}
