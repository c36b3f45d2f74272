package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.Views.Auth.AuthActivity.AuthLinkListener;

public final class AuthLinkClickConsumer implements Consumer {
    public final AuthLinkListener listener;

    public AuthLinkClickConsumer(AuthLinkListener authLinkListener) {
        this.listener = authLinkListener;
    }

    /**
     * Message action that ignores the value and resets the outer auth form.
     */
    @Override
    public final void accept(Object obj) {
        this.listener.activity.finishAuthFlow();
    }
}
