/*
 * Keeps the auth chat as an ordered list of messages plus a city, and notifies a single listener
 * whenever a message is appended. addMessage and postMessage perform identical steps.
 */
package app.viewmodel;

import java.util.ArrayList;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.City;

public class VerificationViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MessageListener listener;
    public ArrayList<AuthMessage> messages = new ArrayList<>();
    public City city;

    /**
     * The message is stored even with no listener set. Its consumer runs, with null, only when a
     * listener exists, and only after onNewMessage has been called.
     */
    public void addMessage(AuthMessage message) {
        messages.add(message);
        if (listener != null) {
            listener.onNewMessage();

            if (message.getConsumer() != null)
                message.getConsumer().accept(null);
        }
    }

    /**
     * Same steps as addMessage: append, notify the listener if set, then run the consumer with
     * null.
     */
    public void postMessage(AuthMessage message) {
        messages.add(message);
        if (listener != null) {
            listener.onNewMessage();

            if (message.getConsumer() != null)
                message.getConsumer().accept(null);
        }
    }

    /**
     * Single-method callback set by the screen showing the chat; it is called once per appended
     * message while set.
     */
    public interface MessageListener {
        // Shows the newest message: notifies the list adapter and scrolls to the last item
        void onNewMessage();
    }
}
