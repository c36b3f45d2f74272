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

    /**
     * Puts the code from the SMS into the code input; its watcher then enables send.
     */
    @Override
    public void onCodeReceived(String code) {
        this.activity.inputField.setText(code);
    }
}
