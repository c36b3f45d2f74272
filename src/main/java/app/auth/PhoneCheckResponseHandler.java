/*
 * Observer for the phone check reply. It casts the emitted value to SimpleResponse, stores the
 * phone in the activity's view model, then builds one AuthMessage whose text and follow-up
 * consumer depend on the outcome. That message is remembered on the activity and posted with 1200
 * as the delay argument.
 */
package app.auth;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

/**
 * Handles the phone check; either outcome keeps the entered phone in the view model.
 */
public final class PhoneCheckResponseHandler implements Observer {
    public final AuthActivity activity;
    public final String phone;

    public PhoneCheckResponseHandler(AuthActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public final void onChanged(Object value) {
        AuthActivity activity = this.activity;
        String phone = this.phone;
        // Any other value type throws ClassCastException here, and a null value throws
        // NullPointerException at isSuccess.
        SimpleResponse simpleResponse = (SimpleResponse) value;
        AuthMessage goodConfirmationMessage;
        // Success continues with forth_auth_message and ProgressHideConsumer; failure shows the
        // no-registration message and continues with ReadyMessageConsumer.
        if (simpleResponse.isSuccess()) {
            activity.authViewModel.phone = phone;
            goodConfirmationMessage = new AuthMessage(activity.getResources().getString(R.string.forth_auth_message), true, UtilsKt.currentTimestamp(), new ProgressHideConsumer(activity));
        } else {
            activity.authViewModel.phone = phone;
            goodConfirmationMessage = new AuthMessage(activity.getResources().getString(R.string.third_auth_no_registration_message), true, UtilsKt.currentTimestamp(), new ReadyMessageConsumer(activity));
        }
        // Recorded as lastMessage before it is posted.
        activity.lastMessage = goodConfirmationMessage;
        // Both branches use the same delay, flag and timestamp source; only the text and the
        // consumer differ.
        activity.postMessage(goodConfirmationMessage, 1200);
    }
}
