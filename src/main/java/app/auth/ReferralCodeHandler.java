package app.auth;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

/**
 * Handles the referral-code check result for the listener's auth activity.
 */
public final class ReferralCodeHandler implements Observer {
    public final AuthActivity.ReferralCodeClickListener activity;

    public ReferralCodeHandler(AuthActivity.ReferralCodeClickListener activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object before) {
        AuthActivity.ReferralCodeClickListener activity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) before;
        // Success appends a localized confirmation with an AuthSecondClickConsumer follow-up;
        // failure shows the server errors with no follow-up.
        if (simpleResponse.isSuccess()) {
            activity.activity.authViewModel.appendMessage(new AuthMessage(activity.activity.getResources().getString(R.string.referalcode_auth_success), true, UtilsKt.currentTimestamp(), new AuthSecondClickConsumer(activity)));
        } else {
            activity.activity.authViewModel.addMessage(new AuthMessage(simpleResponse.getErrors(), true, UtilsKt.currentTimestamp(), null));
        }
    }
}
