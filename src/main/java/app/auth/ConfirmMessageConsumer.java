/*
 * Replaces the activity's action button with one labelled auth_confirm_message, whose press runs
 * NoRegistrationConsumer to switch the dialogue to email entry. The accepted value is ignored.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

public final class ConfirmMessageConsumer implements Consumer {
    public final AuthActivity activity;

    public ConfirmMessageConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        AuthActivity activity = this.activity;
        activity.setActionButton(activity.getResources().getString(R.string.auth_confirm_message), new NoRegistrationConsumer(activity), null);
    }
}
