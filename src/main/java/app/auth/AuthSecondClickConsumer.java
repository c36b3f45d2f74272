package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity.AuthSecondListener;

public final class AuthSecondClickConsumer implements Consumer {
    public final AuthSecondListener listener;

    public AuthSecondClickConsumer(AuthSecondListener authSecondListener) {
        this.listener = authSecondListener;
    }

    /**
     * Message action that ignores the value and resets the outer auth form. The value must be a
     * String or null because of the cast.
     */
    @Override
    public final void accept(Object obj) {
        AuthSecondListener secondListener = this.listener;
        String value = (String) obj;
        secondListener.activity.finishAuthFlow();
    }
}
