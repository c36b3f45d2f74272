/*
 * Sets the auth activity's action button to a yes prompt for the given phone number.
 * AuthRequestConsumer, holding the same listener and phone, sends the code request, and
 * AuthCancelConsumer returns to the phone input. The value passed to accept is ignored.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;
import rf.poputi.Views.Auth.AuthActivity.AuthSendListener;

public final class ThirdAuthPromptConsumer implements Consumer {
    public final AuthSendListener listener;
    public final String phone;

    public ThirdAuthPromptConsumer(AuthSendListener authSendListener, String str) {
        this.listener = authSendListener;
        this.phone = str;
    }

    @Override
    public final void accept(Object obj) {
        AuthSendListener sendListener = this.listener;
        String phone = this.phone;
        AuthActivity activity = sendListener.activity;
        activity.setActionButton(activity.getResources().getString(R.string.yes),
                new AuthRequestConsumer(sendListener, phone), new AuthCancelConsumer(sendListener));
    }
}
