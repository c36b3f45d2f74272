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
        ChatFragment chatFragment = fragment;
        Message message = this.message;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            // On success the message stays in the list and only its sending flag is cleared.
            message.setIs_sending(false);
            // Found with indexOf, so Message.equals decides which row is refreshed.
            chatFragment.messageAdapter.notifyItemChanged(chatFragment.messageAdapter.messages.indexOf(message));
            return;
        }
        UtilsKt.showShortToast(simpleResponse.getErrors());
        // On failure the pending message is taken out of the list and its row is removed.
        int indexOf = chatFragment.messageAdapter.messages.indexOf(message);
        chatFragment.messageAdapter.messages.remove(indexOf);
        chatFragment.messageAdapter.notifyItemRemoved(indexOf);
    }
}
