/*
 * Tests the HTTP interceptor behind ApiClient.INSTANCE through real Retrofit calls against the
 * ApiServer from AppRun. The checks cover the Idempotency-Key header on trip start and end, the
 * rewriting of 449, 500, 426 and 423 answers into failed SimpleResponse bodies, the jump to
 * BlockedActivity, and the offline check that fails before any request is sent. Each test gets a
 * new server and a signed-in user from setUp. The helper call() waits for each request the way the
 * app's callbacks would, so assertions can follow it in order.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.UtilsKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.App;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.BankCard;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import rf.poputi.Views.Blocked.BlockedActivity;
import rf.poputi.Views.Main.MainActivity;
import standin.api.ApiServer;
import standin.api.RecordedRequest;

/** The HTTP interceptor of ApiClient.INSTANCE, against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ApiServer server;

    @Before
    public void setUp() {
        // The field is reassigned in the first test when the server is stopped and replaced, so it
        // always points at the server whose request log is being read.
        server = AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
    }

    @Test
    public void tripKeysAreKeptFor449AndFailedCallsAndDroppedOnAnyOtherAnswer() throws Exception {
        server.failNext("/api/trip/start", 449);
        // A 449 answer is turned into a body that reports failure and carries the status code in
        // its message.
        SimpleResponse<Trip> busy = call(startTrip("SC1001")).body();
        assertFalse(busy.isSuccess());
        assertEquals("Ошибка сервера - 449", busy.getMessage());
        String first = lastKey("/api/trip/start");
        assertNotNull(first);

        // With the server stopped, the retry fails inside the client. The key must outlive that
        // failure as well, which the request to the next server checks.
        server.stop();
        try {
            call(startTrip("SC1001"));
            fail("the server is down");
        } catch (IOException expected) {
        }
        // The new server keeps its own request log. The key recorded before the stop is therefore
        // compared with the first request this server sees.
        server = AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        Response<SimpleResponse<Trip>> started = call(startTrip("SC1001"));
        assertTrue(started.body().getMessage(), started.body().isSuccess());
        assertEquals(first, lastKey("/api/trip/start"));

        server.failNext("/api/trip/start", 500);
        Response<SimpleResponse<Trip>> failed = call(startTrip("SC1002"));
        // The interceptor turns the 500 into a 200 response whose body carries the error text, so
        // callers see a failed SimpleResponse and not an HTTP error.
        assertEquals(200, failed.code());
        assertEquals("Ошибка сервера - 500", failed.body().getMessage());
        String second = lastKey("/api/trip/start");
        // A new serial after the earlier success gets a new key, so a success drops the stored
        // key.
        assertNotEquals(first, second);
        call(startTrip("SC1002"));
        // Even the same serial gets a fresh key after the 500, so a plain server error also drops
        // the key; only 449 and transport failures keep it.
        assertNotEquals(second, lastKey("/api/trip/start"));

        long tripId = started.body().getData().getTrip_id();
        server.failNext("/api/trip/end", 449);
        call(ApiClient.INSTANCE.endTrip(tripId, 55.7640, 37.6380, null));
        String end = lastKey("/api/trip/end");
        SimpleResponse<Trip> ended = call(ApiClient.INSTANCE.endTrip(tripId, 55.7640, 37.6380, null)).body();
        assertTrue(ended.getMessage(), ended.isSuccess());
        assertEquals(end, lastKey("/api/trip/end"));
    }

    @Test
    public void updateAndBlockedAnswersGetTheirTextAndBlockedClosesTheScreen() throws Exception {
        server.failNext("/api/cards", 426);
        Response<SimpleResponse<List<BankCard>>> update = call(api().getCards(bearer()));
        assertEquals(200, update.code());
        assertFalse(update.body().isSuccess());
        assertEquals("Требуется обновление приложения - 426", update.body().getMessage());

        MainActivity main = AppRun.launch(MainActivity.class);
        AppRun.await(() -> App.instance.currentActivity == main);
        // Empties the queue of started activities, so the next intent read below is the one caused
        // by the 423 answer.
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) { }
        server.failNext("/api/cards", 423);
        assertEquals("Аккаунт заблокирован - 423", call(api().getCards(bearer())).body().getMessage());
        // The blocked answer finishes the current screen (App.instance.currentActivity, awaited
        // above) and starts BlockedActivity with a cleared task.
        assertTrue(main.isFinishing());
        Intent started = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        BlockedActivity blocked = AppRun.start(BlockedActivity.class, started);

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "Compose";
        // Registers an activity for mailto SENDTO intents, so the chooser built by the support
        // button has one entry to pick at position 0.
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        blocked.findViewById(R.id.supportBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent mail = shadowOf(blocked).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@rides.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void noConnectionFailsBeforeSending() {
        // With no active network, the request must fail before it leaves the device; the empty
        // request log below shows that nothing reached the server.
        shadowOf(AppRun.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try {
            call(api().getCards(bearer()));
            fail("offline");
        } catch (IOException e) {
            assertTrue(e instanceof ApiClient.NoInternetException);
            assertEquals("Нет подключения к интернету", e.getMessage());
        }
        assertTrue(server.requests().isEmpty());
    }

    private static ApiService api() {
        return ApiClient.INSTANCE.api;
    }

    private static String bearer() {
        return "Bearer " + UtilsKt.getUserToken();
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /** As UnlockViewModel starts a trip, with tariff 1 and no location. */
    private static Call<SimpleResponse<Trip>> startTrip(String serial) {
        // Serial and tariff go as text/plain parts, and the empty map stands for the location
        // parts that are left out.
        return api().startTrip(bearer(), text(serial), text("1"), new HashMap<>());
    }

    /**
     * Returns the header of the last request to the path, because later matches overwrite earlier
     * ones; it returns null when the path was never requested.
     */
    private String lastKey(String path) {
        String key = null;
        for (RecordedRequest r : server.requests()) if (r.path.equals(path)) key = r.header("Idempotency-Key");
        return key;
    }

    /** Enqueues as the app does and waits for the answer on the main thread; a failure is thrown. */
    @SuppressWarnings("unchecked")
    private static <T> Response<T> call(Call<T> call) throws IOException {
        AtomicReference<Object> out = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                out.set(response);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                out.set(t);
            }
        });
        // The callback runs on the main thread, so AppRun.await must keep the looper moving until
        // either branch has stored a value.
        AppRun.await(() -> out.get() != null);
        // An IOException from onFailure is rethrown so tests can catch it the way a synchronous
        // execute() would throw.
        if (out.get() instanceof IOException) throw (IOException) out.get();
        return (Response<T>) out.get();
    }
}
