/*
 * Consumer that ignores its argument and calls showCodeInput(false) on the activity it was built
 * with.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity;

public final class ProgressHideConsumer implements Consumer {
    public final AuthActivity activity;

    public ProgressHideConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        this.activity.showCodeInput(false);
    }
}
