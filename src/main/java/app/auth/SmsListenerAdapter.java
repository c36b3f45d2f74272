package app.auth;

import rf.poputi.Data.Remote.SMSReceiver;
import rf.poputi.Views.Auth.AuthActivity;

/**
 * SMS receiver listener bound to the auth activity it was created for.
 */
public class SmsListenerAdapter implements SMSReceiver.Listener {
    public final AuthActivity activity;

    public SmsListenerAdapter(AuthActivity authActivity) {
        this.activity = authActivity;
    }
}
