package app.auth;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity.AuthFormListener;

public final class AuthSuccessResultConsumer implements Observer {
    public final AuthFormListener listener;

    public AuthSuccessResultConsumer(AuthFormListener authFormListener) {
        this.listener = authFormListener;
    }

    /**
     * On success this sets result 105 and posts the success message, whose action resets the form.
     * On failure it shows the errors with no action.
     */
    @Override
    public final void onChanged(Object obj) {
        AuthFormListener formListener = this.listener;
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            formListener.this$0.setResult(105);
            formListener.this$0.viewModel.postMessage(new AuthMessage(formListener.this$0.getResources()
                    .getString(R.string.auth_success), true, UtilsKt.getCurrentDate(),
                    new ResetFormConsumer(formListener)));
        } else {
            formListener.this$0.viewModel.addMessage(new AuthMessage(response.getErrors(), true, UtilsKt.getCurrentDate(), null));
        }
    }
}
