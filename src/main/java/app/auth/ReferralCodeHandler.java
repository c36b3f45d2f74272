/*
 * Observes the referral code response and reports it in the auth dialogue, reaching the activity
 * through the click listener that made the request.
 */
package app.auth;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

public final class ReferralCodeHandler implements Observer {
    public final AuthActivity.ReferralCodeClickListener listener;

    public ReferralCodeHandler(AuthActivity.ReferralCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onChanged(Object value) {
        SimpleResponse simpleResponse = (SimpleResponse) value;
        // Success appends a localized confirmation with an AuthSecondClickConsumer follow-up;
        // failure shows the server errors with no follow-up.
        if (simpleResponse.isSuccess()) {
            // Success uses appendMessage where failure uses addMessage, and the follow-up consumer
            // is given the same listener.
            this.listener.activity.authViewModel.appendMessage(new AuthMessage(this.listener.activity.getResources().getString(R.string.referalcode_auth_success), true, UtilsKt.currentTimestamp(), new AuthSecondClickConsumer(this.listener)));
        } else {
            // The getErrors text becomes the message body exactly as it arrives.
            this.listener.activity.authViewModel.addMessage(new AuthMessage(simpleResponse.getErrors(), true, UtilsKt.currentTimestamp(), null));
        }
    }
}
