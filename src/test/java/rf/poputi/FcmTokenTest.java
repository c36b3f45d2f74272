/*
 * Checks that App.sendText uploads an FCM token with the signed-in user's bearer token, stores it
 * under FCM_TOKEN, and after a 500 sends the same token again until the server takes it.
 */
package rf.poputi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;
import standin.api.RecordedRequest;

/** The FCM token upload, as FcmTokenListener hands a token to App.sendText. */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest {

    @Test
    public void tokenIsUploadedWithTheBearerAndSavedAndResentUntilTheServerTakesIt() {
        ApiServer server = AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        SharedPreferences prefs = AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE);

        App.sendText("fcm-1");
        // The wait ends once the preference holds the new token.
        AppRun.await(() -> "fcm-1".equals(prefs.getString("FCM_TOKEN", null)));
        assertEquals(1, uploads(server).size());

        // The first upload of fcm-2 gets a 500 and the app sends it again, so the list is fcm-1
        // accepted, fcm-2 refused, fcm-2 accepted.
        server.failNext("/api/fcm_token", 500);
        App.sendText("fcm-2");
        AppRun.await(() -> "fcm-2".equals(prefs.getString("FCM_TOKEN", null)));
        List<RecordedRequest> uploads = uploads(server);
        assertEquals(3, uploads.size());
        assertEquals(500, uploads.get(1).status);
        for (RecordedRequest r : uploads) {
            assertEquals("Bearer " + server.tokenFor(AppRun.PHONE), r.header("Authorization"));
        }
        assertEquals("fcm-2", uploads.get(2).param("fcm_token"));
    }

    /**
     * Token upload POSTs, oldest first.
     */
    private static List<RecordedRequest> uploads(ApiServer server) {
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : server.requests()) {
            if (r.method.equals("POST") && r.path.equals("/api/fcm_token")) out.add(r);
        }
        return out;
    }
}
