package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;
import rf.poputi.Views.Auth.AuthActivity.AuthSendListener;

public final class ThirdAuthPromptConsumer implements Consumer {
    public final AuthSendListener listener;
    public final String email;

    public ThirdAuthPromptConsumer(AuthSendListener authSendListener, String str) {
        this.listener = authSendListener;
        this.email = str;
    }

    /**
     * Offers a choice labelled with the yes string. One consumer sends the auth request for this
     * e-mail and the other cancels auth.
     */
    @Override
    public final void accept(Object obj) {
        AuthSendListener sendListener = this.listener;
        String email = this.email;
        AuthActivity activity = sendListener.activity;
        activity.setActionButton(activity.getResources().getString(R.string.yes),
                new AuthRequestConsumer(sendListener, email), new AuthCancelConsumer(sendListener));
    }
}
