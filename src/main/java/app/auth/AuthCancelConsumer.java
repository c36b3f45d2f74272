/*
 * Cancel action that ThirdAuthPromptConsumer passes to setActionButton. It ignores its value and
 * sends the auth activity back to the phone-number input.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity.AuthSendListener;

public final class AuthCancelConsumer implements Consumer {
    public final AuthSendListener listener;

    public AuthCancelConsumer(AuthSendListener authSendListener) {
        this.listener = authSendListener;
    }

    @Override
    public final void accept(Object obj) {
        this.listener.activity.showPhoneInput();
    }
}
