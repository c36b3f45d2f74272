/*
 * Observer for the e-mail submission result started by EmailSubmitClickListener. On success it
 * adds the registration-confirmation message, whose action EnableAuthConsumer opens the code
 * input. On failure it shows the server's error text with no action. The input field is cleared in
 * both cases.
 */
package app.auth;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;

public final class AuthResultConsumer implements Observer {
    public final EmailSubmitClickListener listener;

    public AuthResultConsumer(EmailSubmitClickListener emailSubmitClickListener) {
        this.listener = emailSubmitClickListener;
    }

    @Override
    public final void onChanged(Object obj) {
        EmailSubmitClickListener clickListener = this.listener;
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            clickListener.activity.authViewModel.addMessage(new AuthMessage(clickListener.activity.getResources()
                    .getString(R.string.third_auth_yes_registration_message), true,
                    UtilsKt.currentTimestamp(), new EnableAuthConsumer(clickListener)));
        } else {
            clickListener.activity.authViewModel.addMessage(new AuthMessage(response.getErrors(), true, UtilsKt.currentTimestamp(), null));
        }
        clickListener.activity.inputField.setText("");
    }
}
