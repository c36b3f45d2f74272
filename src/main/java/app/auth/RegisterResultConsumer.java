/*
 * Observer for the registration response. On success it sets result 105 for AuthDialogFragment,
 * adds the registration-success message right away, then passes the referral-code question, whose
 * action is ReferralPromptConsumer, to postMessage. On failure it shows only the server errors.
 */
package app.auth;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity.AuthFormListener;

public final class RegisterResultConsumer implements Observer {
    public final AuthFormListener listener;

    public RegisterResultConsumer(AuthFormListener authFormListener) {
        this.listener = authFormListener;
    }

    @Override
    public final void onChanged(Object obj) {
        AuthFormListener formListener = this.listener;
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            formListener.activity.setResult(105);
            formListener.activity.authViewModel.addMessage(new AuthMessage(formListener.activity.getResources()
                    .getString(R.string.register_success), true, UtilsKt.currentTimestamp(), null));
            // postMessage receives 1150 as its second argument; the success message has already
            // been added directly above.
            formListener.activity.postMessage(new AuthMessage(formListener.activity.getResources()
                    .getString(R.string.referalcode_auth_question), true,
                    UtilsKt.currentTimestamp(), new ReferralPromptConsumer(formListener)), 1150);
        } else {
            formListener.activity.authViewModel.addMessage(new AuthMessage(response.getErrors(), true, UtilsKt.currentTimestamp(), null));
        }
    }
}
