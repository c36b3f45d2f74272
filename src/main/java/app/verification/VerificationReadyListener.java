/*
 * Prepares the send button once the status message is handled. If any type button exists, the
 * button gets auth_ready_message and leads to the city prompt; otherwise it gets auth_good_message
 * and closes the screen. Either way the button is made visible, relabeled and given a fresh
 * debounced click listener that carries the chosen next step.
 */
package app.verification;

import android.content.res.Resources;
import android.view.View;

import androidx.core.util.Consumer;

import rf.poputi.R;
import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationReadyListener implements Consumer {
    public final VerificationActivity activity;

    public VerificationReadyListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void accept(Object obj) {
        Resources resources;
        int messageId;
        if (activity.typesContainer.getChildCount() > 0) {
            resources = activity.getResources();
            messageId = R.string.auth_ready_message;
        } else {
            resources = activity.getResources();
            messageId = R.string.auth_good_message;
        }
        String text = resources.getString(messageId);
        Consumer listener = activity.typesContainer.getChildCount() > 0
                ? new VerificationPromptListener(activity) : new VerificationFinishListener(activity);
        activity.sendButton.setVisibility(View.VISIBLE);
        activity.sendButton.setText(text);
        activity.sendButton.setOnClickListener(new VerificationActionClickListener(activity, listener));
    }
}
