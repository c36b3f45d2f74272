/*
 * Adds two chat messages in sequence through the view model: the first as soon as the task runs,
 * and the second 1250 ms later through a Handler on the calling thread's looper.
 * VerificationLoadTypesListener schedules it to stage its greeting and status messages.
 */
package app.verification;

import android.os.Handler;

import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Views.Verification.VerificationActivity;

public class VerificationDelayedMessageTask implements Runnable {
    public final AuthMessage followUpMessage;
    public final AuthMessage message;
    public final VerificationActivity activity;

    public VerificationDelayedMessageTask(VerificationActivity verificationActivity, AuthMessage message, AuthMessage followUpMessage) {
        this.activity = verificationActivity;
        this.message = message;
        this.followUpMessage = followUpMessage;
    }

    @Override
    public void run() {
        activity.viewModel.addMessage(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.viewModel.addMessage(followUpMessage);
            }
        }, 1250L);
    }
}
