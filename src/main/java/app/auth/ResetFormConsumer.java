/*
 * Action of the auth-success message from AuthSuccessResultConsumer. It ignores its value and
 * calls finishAuthFlow on the auth activity.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity.AuthFormListener;

public final class ResetFormConsumer implements Consumer {
    public final AuthFormListener listener;

    public ResetFormConsumer(AuthFormListener authFormListener) {
        this.listener = authFormListener;
    }

    @Override
    public final void accept(Object obj) {
        this.listener.activity.finishAuthFlow();
    }
}
