/*
 * Observer for the final auth response. On success it sets result 105, the code AuthDialogFragment
 * waits for before registering the device, and adds the success message, whose action
 * ResetFormConsumer finishes the auth flow. On failure it only shows the server errors and leaves
 * the result unset.
 */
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

    @Override
    public final void onChanged(Object obj) {
        AuthFormListener formListener = this.listener;
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            // The result is set before the message is added, so it is already in place whenever
            // the activity finishes.
            formListener.activity.setResult(105);
            formListener.activity.authViewModel.addMessage(new AuthMessage(formListener.activity.getResources()
                    .getString(R.string.auth_success), true, UtilsKt.currentTimestamp(),
                    new ResetFormConsumer(formListener)));
        } else {
            formListener.activity.authViewModel.addMessage(new AuthMessage(response.getErrors(), true, UtilsKt.currentTimestamp(), null));
        }
    }
}
