package app.chat.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.List;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;

public final class MessagesLoadedListener implements Observer {
    public final ChatFragment fragment;

    public MessagesLoadedListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ChatFragment chatFragment = fragment;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            List list = (List) simpleResponse.getData();
            // The loaded history replaces what the list showed.
            chatFragment.messageAdapter.messages.clear();
            chatFragment.messageAdapter.messages.addAll(list);
            chatFragment.messageAdapter.notifyDataSetChanged();
            chatFragment.messageList.scrollToPosition(chatFragment.messageAdapter.getItemCount() - 1);
            // On success the buttons follow only the loaded page, and on failure they follow the
            // whole current list.
            chatFragment.showButtons(list);
            return;
        }
        chatFragment.showButtons(chatFragment.messageAdapter.messages);
        UtilsKt.showShortToast(simpleResponse.getErrors());
    }
}
