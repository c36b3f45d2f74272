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

    /**
     * On success this sets result 105 and shows the success message. After a delay of 1150 it asks
     * about a referral code, whose action opens the referral prompt. On failure only the errors
     * are shown.
     */
    @Override
    public final void onChanged(Object obj) {
        AuthFormListener formListener = this.listener;
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            formListener.this$0.setResult(105);
            formListener.this$0.viewModel.postMessage(new AuthMessage(formListener.this$0.getResources()
                    .getString(R.string.register_success), true, UtilsKt.getCurrentDate(), null));
            formListener.this$0.postMessageDelayed(new AuthMessage(formListener.this$0.getResources()
                    .getString(R.string.referalcode_auth_question), true,
                    UtilsKt.getCurrentDate(), new ReferralPromptConsumer(formListener)), 1150);
        } else {
            formListener.this$0.viewModel.addMessage(new AuthMessage(response.getErrors(), true, UtilsKt.getCurrentDate(), null));
        }
    }
}
