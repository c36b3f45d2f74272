/*
 * Holds the auth screen's chat-style message list along with the entered phone and email, and
 * pushes each newly added message into the screen's list view. When a listener is set, it is cast
 * to the auth activity's message observer. That observer's activity adapter and list are then
 * refreshed and scrolled to the new last row. Without a listener, the message is only stored.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Views.Auth.AuthActivity.AuthActivityMessageObserver;

public class AuthViewModel extends ViewModel {
    public ArrayList<AuthMessage> messages = new ArrayList<>();
    public String phone;
    public String email;
    /**
     * When non-null, this must be an AuthActivityMessageObserver, because addMessage and
     * appendMessage cast it without checking.
     */
    public MessageListener listener;

    // Implemented by the auth screen's message observer.
    public interface MessageListener {

    }

    public void addMessage(AuthMessage message) {
        messages.add(message);
        if (listener != null) {
            AuthActivityMessageObserver observer = (AuthActivityMessageObserver) listener;
            // The new row's index is the list size after the add, minus one; adding to a list of
            // three notifies row 3.
            observer.activity.messageAdapter.notifyItemInserted(observer.activity.authViewModel.messages.size() - 1);
            observer.activity.messageList.scrollToPosition(observer.activity.authViewModel.messages.size() - 1);
            // The consumer runs only when a listener is attached and only after the row is shown,
            // and it is passed null.
            if (message.getConsumer() != null) {
                message.getConsumer().accept(null);
            }
        }
    }

    /**
     * Performs the same steps as addMessage.
     */
    public void appendMessage(AuthMessage message) {
        messages.add(message);
        if (listener != null) {
            AuthActivityMessageObserver observer = (AuthActivityMessageObserver) listener;
            observer.activity.messageAdapter.notifyItemInserted(observer.activity.authViewModel.messages.size() - 1);
            observer.activity.messageList.scrollToPosition(observer.activity.authViewModel.messages.size() - 1);
            if (message.getConsumer() != null) {
                message.getConsumer().accept(null);
            }
        }
    }
}
