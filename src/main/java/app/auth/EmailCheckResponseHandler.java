package app.auth;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

/**
 * Handles the email check; either outcome keeps the entered email as the draft value.
 */
public final class EmailCheckResponseHandler implements Observer {
    public final AuthActivity activity;
    public final String email;

    public EmailCheckResponseHandler(AuthActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void onChanged(Object value) {
        AuthActivity activity = this.activity;
        String email = this.email;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        AuthMessage goodConfirmationMessage;
        // Success continues with forth_auth_message and ProgressHideConsumer; failure shows the
        // no-registration message and continues with ReadyMessageConsumer.
        if (simpleResponse.isSuccess()) {
            activity.authViewModel.draftValue = email;
            goodConfirmationMessage = new AuthMessage(activity.getResources().getString(R.string.forth_auth_message), true, UtilsKt.currentTimestamp(), new ProgressHideConsumer(activity));
        } else {
            activity.authViewModel.draftValue = email;
            goodConfirmationMessage = new AuthMessage(activity.getResources().getString(R.string.third_auth_no_registration_message), true, UtilsKt.currentTimestamp(), new ReadyMessageConsumer(activity));
        }
        // Recorded as lastMessage before it is posted.
        activity.lastMessage = goodConfirmationMessage;
        activity.postMessage(goodConfirmationMessage, 1200);
    }
}
