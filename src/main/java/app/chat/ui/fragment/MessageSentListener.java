/*
 * Handles the server's reply to sending one message that is already in the chat list. On success
 * its sending flag is cleared and its row is redrawn, and on failure the errors are shown and the
 * message is taken out of the list.
 */
package app.chat.ui.fragment;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.Message;
import rf.poputi.Data.Models.SimpleResponse;

public final class MessageSentListener implements Observer {
    public final ChatFragment fragment;
    public final Message message;

    public MessageSentListener(ChatFragment chatFragment, Message message) {
        this.fragment = chatFragment;
        this.message = message;
    }

    @Override
    public final void onChanged(Object obj) {
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            message.setIs_sending(false);
            // The index is looked up by the message object when the reply arrives, because other
            // rows may have shifted it after sending.
            fragment.messageAdapter.notifyItemChanged(fragment.messageAdapter.messages.indexOf(message));
            return;
        }
        UtilsKt.showShortToast(simpleResponse.getErrors());
        int indexOf = fragment.messageAdapter.messages.indexOf(message);
        fragment.messageAdapter.messages.remove(indexOf);
        fragment.messageAdapter.notifyItemRemoved(indexOf);
    }
}
