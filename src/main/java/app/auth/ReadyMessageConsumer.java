/*
 * Sets the action button to the auth_ready_message text, and pressing it runs
 * BearerRequestConsumer, which fetches the agreement links and shows them. The accepted value is
 * unused.
 */
package app.auth;

import androidx.core.util.Consumer;

import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

public final class ReadyMessageConsumer implements Consumer {
    public final AuthActivity activity;

    public ReadyMessageConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        AuthActivity activity = this.activity;
        activity.setActionButton(activity.getResources().getString(R.string.auth_ready_message), new BearerRequestConsumer(activity), null);
    }
}
