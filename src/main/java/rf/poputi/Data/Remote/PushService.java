/*
 * Turns each incoming data push into typed model objects. Every known key present in the push's
 * data map is parsed with Gson into its model class and sent as a Parcelable extra on its own
 * local broadcast, so a push carrying two keys yields two broadcasts.
 */
package rf.poputi.Data.Remote;

import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.Message;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;

/**
 * Receives the server's pushes and hands each to the open screens through the local broadcast
 * "dialog_broadcast": a data key names the extra the screens read, and its value is the model's
 * JSON. The support chat reads "push_message"; the transport card "trip_finished",
 * "booking_finished" and "transport_locked".
 */
public class PushService extends FirebaseMessagingService {

    /**
     * LinkedHashMap keeps insertion order, so when several keys arrive together their broadcasts
     * go out in the order listed below.
     */
    private static final Map<String, Class<? extends Parcelable>> MODELS = new LinkedHashMap<>();

    static {
        MODELS.put("push_message", Message.class);
        MODELS.put("trip_finished", Trip.class);
        MODELS.put("booking_finished", Booking.class);
        MODELS.put("transport_locked", Transport.class);
    }

    /**
     * Lenient parsing also accepts JSON that strict Gson would reject, such as unquoted names.
     */
    private final Gson gson = new GsonBuilder().setLenient().create();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        for (Map.Entry<String, Class<? extends Parcelable>> model : MODELS.entrySet()) {
            String json = remoteMessage.getData().get(model.getKey());
            // Keys not listed in MODELS are ignored.
            if (json != null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("dialog_broadcast")
                        .putExtra(model.getKey(), gson.fromJson(json, model.getValue())));
            }
        }
    }
}
