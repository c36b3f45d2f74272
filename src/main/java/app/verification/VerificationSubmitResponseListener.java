/*
 * Handles the result of a document submission, first clearing the sending flag on the last two
 * chat items. On success it adds a verification_ok message whose callback shows the send button,
 * which is now relabeled and set to finish the screen. On failure it adds the response errors as a
 * message, empties the collected documents and rebuilds the send button for the current role.
 */
package app.verification;

import androidx.lifecycle.Observer;

import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Verification.VerificationActivity;

import app.auth.MessageListAdapter;
import app.util.UtilsKt;

public final class VerificationSubmitResponseListener implements Observer {
    public final VerificationActivity activity;

    public VerificationSubmitResponseListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;
        MessageListAdapter adapter = activity.documentAdapter;
        // Expects at least two adapter items; with fewer, the index goes negative and the list
        // access throws.
        adapter.messages.get(adapter.getItemCount() - 2).setSending(false);
        adapter.notifyItemChanged(adapter.getItemCount() - 2);
        adapter.messages.get(adapter.getItemCount() - 1).setSending(false);
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        if (response.isSuccess()) {
            activity.viewModel.addMessage(new AuthMessage(activity.getResources().getString(R.string.verification_ok), true,
                    UtilsKt.currentTimestamp(), new VerificationShowActionListener(activity)));
            activity.sendButton.setText(R.string.auth_good_message);
            activity.sendButton.setOnClickListener(new VerificationFinishClickListener(activity));
        } else {
            activity.viewModel.addMessage(new AuthMessage(response.getErrors(), true, UtilsKt.currentTimestamp(),
                    new VerificationShowSubmitListener(activity)));
            activity.documents.clear();
            activity.setupSendButton(activity.role);
        }
    }
}
