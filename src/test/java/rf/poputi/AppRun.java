/*
 * Holds the state the Robolectric tests share: one running API server, plus helpers to reset it,
 * sign in, prepare device permissions and location, launch through the splash screen, drive the
 * main looper and read what is on screen. The server lives both in a static field and in a
 * JVM-wide system property, because each sandbox loads this class in its own class loader;
 * freshServer stops whatever the property holds before it starts a new one. The usual order is
 * freshServer, then signIn (which needs the server's token), then launch or start, then await or
 * later so main-thread work and network answers can arrive.
 */
package rf.poputi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.map.ui.MapFragment;
import app.transport.sheet.TransportSheetFragment;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.Splash.SplashScreen;
import standin.api.ApiServer;
import standin.api.RecordedRequest;

/** What the tests and the start command share: the stand-in server, sign-in, a location, the launcher. */
public final class AppRun {
    /** The seed's registered user with a card and no debt. */
    public static final String PHONE = "+79990001122";
    /**
     * Static per class loader, so it is null in a new sandbox until freshServer or server() sets
     * it.
     */
    private static ApiServer server;

    private AppRun() { }

    /** A fresh stand-in server from the default seed, on the port the app's base URL names. */
    public static ApiServer freshServer() {
        // The cast selects the String overload; null means the default seed.
        return freshServer((String) null);
    }

    /** A fresh stand-in server from the given seed file (null: the default seed). */
    public static ApiServer freshServer(String seedPath) {
        forgetFileProviderRoots();
        // Test classes with other Robolectric settings run in other sandboxes (other class
        // loaders), so the one running server is kept JVM-wide and stopped through reflection.
        Object running = System.getProperties().get("standin.server");
        try {
            // The stop method is called by reflection because the running object may belong to
            // another sandbox's class loader, where a cast to ApiServer would fail.
            if (running != null) running.getClass().getMethod("stop").invoke(running);
            // The port comes from the api.base.url system property; start or reflection failures
            // are rethrown as IllegalStateException.
            server = ApiServer.start(URI.create(System.getProperty("api.base.url")).getPort(), seedPath);
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Publishes the new instance, so the next sandbox's call can stop it.
        System.getProperties().put("standin.server", server);
        return server;
    }

    /** A fresh stand-in server from a copy of the default seed with the run's edit applied. */
    public static ApiServer freshServer(Consumer<JsonObject> edit) {
        try {
            // The seed path is relative to the working directory; the edit changes the parsed
            // object in place before it is written to a temp file and passed on as the seed path.
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/api/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            edit.accept(seed);
            File file = File.createTempFile("seed", ".json");
            Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
            return freshServer(file.getPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ApiServer server() {
        // Lazily starts a default server if this sandbox has none.
        return server != null ? server : freshServer();
    }

    /**
     * Each test runs in a new data directory, as a new app process would; FileProvider keeps the
     * roots it resolved in a static cache, which a device process would not carry over.
     */
    private static void forgetFileProviderRoots() {
        try {
            // Clears the private static sCache map; if the field cannot be reached, an
            // IllegalStateException is thrown.
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the token the server gave the user, as the app does after a sign-in. */
    public static void signIn(String phone) {
        // commit() writes synchronously, so the token is stored before any activity reads it.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("USER_TOKEN", server().tokenFor(phone)).commit();
    }

    /** Grants the permissions the app asks for and gives the device a location in the seed's area. */
    public static void device() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so either one the app asks for has it; the
        // elapsed-realtime stamp comes from the clock Robolectric drives.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(55.7640);
            here.setLongitude(37.6380);
            here.setAccuracy(5);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(here);
        }
    }

    /** Taps the launcher icon: SplashScreen starts, and the activity it hands on to is started. */
    public static <T extends Activity> T launch(Class<T> next) {
        // Permissions and location come first, so they are in place when the first activity
        // starts.
        device();
        // the manifest's content providers start with the app on a device; Robolectric leaves that to the run
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "rf.poputi.firebaseinitprovider");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashScreen.class.getName());
        // setup() runs create, start and resume; the splash screen's queued intent then goes to
        // start, which checks that it targets the expected class.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, main).setup().get();
        Intent started = shadowOf(splash).getNextStartedActivity();
        return start(next, started);
    }

    /** Starts an activity from an intent the app made, as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        // After setup, idle runs whatever the start-up posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The host's part of a push, as FCM does it on a device: finds the app's messaging service by its
     * MESSAGING_EVENT filter and hands it a data message whose key names what its JSON value carries.
     */
    public static void push(String key, String json) {
        // The service is found by the MESSAGING_EVENT action within the app's package, created
        // through Robolectric, and sent one data entry directly to onMessageReceived.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        String service = app().getPackageManager().resolveService(event, 0).serviceInfo.name;
        try {
            ((FirebaseMessagingService) Robolectric.buildService(Class.forName(service).asSubclass(Service.class), event).create().get())
                    .onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com").addData(key, json).build());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the main thread has due, then waits for the condition (network answers come in on it). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 15 s of wall-clock time; each round runs due main-thread work, checks,
        // and sleeps 20 ms of real time so background network threads can post their answers. The
        // fake clock does not move here, so callers put later() inside the condition when they
        // need delays to fire.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A fresh server and, signed in or not, the launcher until the map shows the seed's five parkings. */
    public static MainActivity openMap(boolean signedIn) {
        freshServer();
        return showMap(signedIn);
    }

    /** From the launcher, on the server there is, until the map shows the seed's parkings. */
    public static MainActivity showMap(boolean signedIn) {
        if (signedIn) signIn(PHONE);
        MainActivity main = launch(MainActivity.class);
        // The wait ends only once the map fragment, its map and five parkings all exist.
        await(() -> main.mapFragment != null && main.mapFragment.map != null && main.mapFragment.viewModel.parkings.size() == 5);
        return main;
    }

    /** The transport on the first page of the map's card, once it is there. */
    public static Transport card(MapFragment fragment) {
        TransportSheetFragment card = (TransportSheetFragment) fragment.getChildFragmentManager().findFragmentByTag("transport_card");
        // Returns null while the card is not added, has no adapter, or has no pages.
        if (card == null || card.pagerAdapter == null || card.pagerAdapter.getCount() == 0) return null;
        return card.pagerAdapter.getItem(0).requireArguments().getParcelable("transport_arg");
    }

    /** Lets the app's clock run on by the given time, running what falls due (delays, animations). */
    public static void later(long ms) {
        // Moves the shadow clock forward and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The requests the server received for the path (and the method, unless null), oldest first. */
    public static List<RecordedRequest> requests(String method, String path) {
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : server().requests()) {
            // A null method matches any method.
            if (r.path.equals(path) && (method == null || r.method.equals(method))) out.add(r);
        }
        return out;
    }

    public static void idle() {
        // Runs only tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree; empty texts are left out, and the
        // walk is depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The dialogs of the activity's dialog fragments that are showing. */
    public static List<Dialog> dialogs(FragmentActivity activity) {
        List<Dialog> out = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose dialog exists and is showing are counted.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                out.add(((DialogFragment) f).getDialog());
            }
        }
        return out;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
