/*
 * Handles a chat history response. On success the adapter's messages are replaced, the list
 * scrolls to the last row and the loaded list goes to showButtons. On failure showButtons gets the
 * list as it stands and the errors are shown as a toast.
 */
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
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            List list = (List) simpleResponse.getData();
            // The loaded history replaces what the list showed.
            fragment.messageAdapter.messages.clear();
            fragment.messageAdapter.messages.addAll(list);
            fragment.messageAdapter.notifyDataSetChanged();
            // The last row is at count minus one, so 20 loaded messages scroll to position 19.
            fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
            fragment.showButtons(list);
            return;
        }
        fragment.showButtons(fragment.messageAdapter.messages);
        UtilsKt.showShortToast(simpleResponse.getErrors());
    }
}
