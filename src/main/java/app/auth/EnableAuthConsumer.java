/*
 * Action of the registration-confirmation message from AuthResultConsumer. It ignores its value
 * and shows the code input, passing true.
 */
package app.auth;

import androidx.core.util.Consumer;

public final class EnableAuthConsumer implements Consumer {
    public final EmailSubmitClickListener listener;

    public EnableAuthConsumer(EmailSubmitClickListener emailSubmitClickListener) {
        this.listener = emailSubmitClickListener;
    }

    @Override
    public final void accept(Object obj) {
        this.listener.activity.showCodeInput(true);
    }
}
