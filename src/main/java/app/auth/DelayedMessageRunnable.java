/*
 * Adds one message to the auth chat right away and a second one 1250 ms later, leaving a short
 * pause between the two.
 */
package app.auth;

import android.os.Handler;

import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Views.Auth.AuthActivity;

public class DelayedMessageRunnable implements Runnable {
    public final AuthActivity activity;
    public final AuthMessage delayedMessage;
    public final AuthMessage message;

    public DelayedMessageRunnable(AuthActivity authActivity, AuthMessage message, AuthMessage delayedMessage) {
        this.activity = authActivity;
        this.message = message;
        this.delayedMessage = delayedMessage;
    }

    @Override
    public void run() {
        this.activity.authViewModel.addMessage(this.message);
        // Handler() binds to the looper of the thread that runs run(), so this must run on a
        // looper thread such as the main thread. The delayed add then happens on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DelayedMessageRunnable outer = DelayedMessageRunnable.this;
                outer.activity.authViewModel.addMessage(outer.delayedMessage);
            }
        }, 1250L);
    }
}
