/*
 * Exercises the main screen through AppRun, each test starting from a fresh server. The current
 * tab is read as the fragment in R.id.container. The map is reached through the SupportMapFragment
 * inside MapFragment, and parkings counts both single parking markers and cluster sizes. Tests
 * cover logged-out and logged-in starts, tab switching across a recreate, the splash deep link,
 * the device report's resend rule, the profile call's status gates, and the start-message and
 * documents dialogs. Failures are queued with failNext before the call they should hit, and waits
 * combine AppRun.await with later() steps so delayed work and replies can land.
 */
package rf.poputi.Views.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.Marker;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.auth.AuthDialogFragment;
import app.history.HistoryFragment;
import app.map.ui.MapFragment;
import app.profile.ProfileFragment;
import help.info.InfoFragment;
import rf.poputi.AppRun;
import rf.poputi.R;
import rf.poputi.Views.Blocked.BlockedActivity;
import rf.poputi.Views.Splash.SplashScreen;
import rf.poputi.Views.Update.UpdateActivity;
import rf.poputi.Views.WebView.WebViewActivity;
import standin.api.ApiServer;
import standin.api.RecordedRequest;

/** The start from the launcher, the tab bar, the deep link, the device report. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The user whose token is taken from the seeded server in startMessageAndDocumentsDialogs.
     */
    private static final String MARIA = "+79990003344";
    /**
     * That test's own server, seeded with a start message, kept so its requests and user data can
     * be read after the dialogs act.
     */
    private ApiServer own;

    @Before
    public void setUp() {
        AppRun.freshServer();
    }

    /** Logged out: the map tab with the seed's parkings and the auth dialog; logged in: the profile and the bottom bar. */
    @Test
    public void startsOnTheMapLoggedOutThenLoggedIn() {
        MainActivity main = AppRun.launch(MainActivity.class);
        // Lets the start's delayed fragment transaction run before the container is read.
        AppRun.later(1000);
        assertTrue(shown(main) instanceof MapFragment);
        GoogleMap map = map(main);
        // the device's next location fix (the stand-in gives one per fix it is handed)
        AppRun.device();
        AppRun.later(1000);
        // The seed holds 5 parkings, counted whether drawn as single markers or inside clusters.
        AppRun.await(() -> parkings(main, map) == 5);
        // The first marker, tagged "me", is the location fix from AppRun.device.
        assertEquals("me", map.getMarkers().get(0).getTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("auth") instanceof AuthDialogFragment);
        assertEquals(1, AppRun.dialogs(main).size());
        // Logged out, the bottom bar sits shifted down, the scan button is gone and no profile
        // request is made.
        assertTrue(main.bottomNavigation.getTranslationY() > 0);
        assertEquals(android.view.View.GONE, main.scanBtn.getVisibility());
        assertEquals(5, main.bottomNavigation.getItemsCount());
        assertEquals(0, AppRun.requests("GET", "/api/client").size());

        // A second fresh server starts the request log again, so the logged-in counts below see
        // only this launch.
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        MainActivity in = AppRun.launch(MainActivity.class);
        AppRun.await(() -> in.viewModel.getUser() != null);
        assertEquals("Иван", in.viewModel.getUser().getName());
        GoogleMap signedInMap = map(in);
        AppRun.device();
        AppRun.later(1000);
        // Signed in, the map also shows 3 polygons alongside the 5 parkings.
        AppRun.await(() -> parkings(in, signedInMap) == 5 && signedInMap.getPolygons().size() == 3);
        assertNull(in.getSupportFragmentManager().findFragmentByTag("auth"));
        assertEquals(0f, in.bottomNavigation.getTranslationY(), 0f);
        assertEquals(android.view.View.VISIBLE, in.scanBtn.getVisibility());
        // Position 4 is the profile tab.
        in.bottomNavigation.getViewAtPosition(4).performClick();
        AppRun.later(1000);
        assertTrue(shown(in) instanceof ProfileFragment);
        RecordedRequest client = AppRun.server().requests().stream().filter(r -> r.path.equals("/api/client")).findFirst().get();
        // The profile call carries the bearer token and the app version in Mobile-Version.
        assertEquals("Bearer " + AppRun.server().tokenFor(AppRun.PHONE), client.header("Authorization"));
        assertEquals("2.42.0", client.header("Mobile-Version"));
        AppRun.await(() -> AppRun.requests("GET", "/api/start_message").size() == 1);
        AppRun.later(1000);
        // The default seed has no start message, so its dialog never appears.
        assertNull(dialog("Внимание!"));
        // the FCM token step: the instance id is asked for; without Play services here it answers an error, which the listener logs
        AppRun.await(() -> ShadowLog.getLogsForTag("rf.poputi").stream().anyMatch(l -> l.msg.equals("getInstanceId failed")));
    }

    /** The tab bar puts each tab's fragment in the container; the profile tab waits for the profile. */
    @Test
    public void tabsSwitchFragments() {
        AppRun.signIn(AppRun.PHONE);
        // The first profile call fails with 500, so there is no user, and the profile tab click
        // leaves the map shown.
        AppRun.server().failNext("/api/client", 500);
        MainActivity main = AppRun.launch(MainActivity.class);
        AppRun.later(1000);
        AppRun.await(() -> AppRun.requests("GET", "/api/client").size() == 1);
        AppRun.later(1000);
        main.bottomNavigation.getViewAtPosition(4).performClick();
        AppRun.later(1000);
        assertTrue(shown(main) instanceof MapFragment);

        // Fetching again succeeds, since only one failure was queued.
        main.viewModel.fetchUserProfile();
        AppRun.await(() -> main.viewModel.getUser() != null);
        // A null entry skips position 2, whose click is not checked. The final 1 returns to the
        // map from the profile to show that a revisited tab is shown again.
        Class<?>[] expected = {HistoryFragment.class, MapFragment.class, null, InfoFragment.class, ProfileFragment.class, MapFragment.class};
        int[] tabs = {0, 1, 2, 3, 4, 1};
        for (int i = 0; i < tabs.length; i++) {
            if (expected[i] == null) continue;
            main.bottomNavigation.getViewAtPosition(tabs[i]).performClick();
            AppRun.later(1000);
            assertEquals(expected[i], shown(main).getClass());
            // viewModel.page follows the clicked position.
            assertEquals(tabs[i], main.viewModel.page);
        }

        // a rotation within the tab switch's 250 ms fade: the old screen's delayed swap is dropped, the new screen goes on
        main.bottomNavigation.getViewAtPosition(3).performClick();
        // Robolectric keeps the ActivityController in the shadow's private "controller" field;
        // reading it lets this same activity be recreated.
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.recreate();
        AppRun.later(1000);
        // The new instance shows a fragment with page 3, so the tab clicked just before the
        // recreate is kept.
        assertTrue(shown(screen.get()) != null && screen.get().viewModel.page == 3);
    }

    /** A link with serial_num: a signed-in user lands on that transport's card. */
    @Test
    public void deepLinkOpensTheTransportCard() {
        AppRun.signIn(AppRun.PHONE);
        AppRun.device();
        // Sets up Firebase's init provider, which the splash screen needs when it runs.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "rf.poputi.firebaseinitprovider");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rides.example/qr?serial_num=SC1001"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, link).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash passes the link's uri to the next screen as the deep_QR extra.
        assertEquals(link.getData(), next.getParcelableExtra("deep_QR"));
        MainActivity main = AppRun.start(MainActivity.class, next);
        // The serial number from the link is used to ask for that transport's parking.
        AppRun.await(() -> AppRun.requests("GET", "/api/transport/SC1001/parking").size() == 1);
        // the camera flies to its parking (an animation), then the card opens
        AppRun.await(() -> {
            AppRun.later(1000);
            return main.mapFragment.getChildFragmentManager().findFragmentByTag("transport_card") != null;
        });
        // the card shows that transport
        AppRun.await(() -> AppRun.requests("GET", "/api/transport/SC1001").size() == 1);
        // The extra is cleared once handled, so a later pass over the intent does not open the
        // card again.
        assertNull(main.getIntent().getParcelableExtra("deep_QR"));
    }

    /** The device report goes once; a failed send is tried on the next start, an unchanged one is not. */
    @Test
    public void deviceReportIsSentOnlyWhenChanged() {
        AppRun.signIn(AppRun.PHONE);
        SharedPreferences prefs = AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The first report fails, so DEVICE_INFO must stay unset after the reply.
        AppRun.server().failNext("/api/client/info", 500);
        AppRun.launch(MainActivity.class);
        AppRun.await(() -> AppRun.requests("POST", "/api/client/info").size() == 1);
        AppRun.later(1000);
        // Nothing stored means the next launch has to send the report again.
        assertNull(prefs.getString("DEVICE_INFO", null));

        AppRun.launch(MainActivity.class);
        AppRun.await(() -> prefs.getString("DEVICE_INFO", null) != null);
        // reduce keeps the last matching request, which is the second, successful send.
        String sent = AppRun.server().requests().stream().filter(r -> r.path.equals("/api/client/info")).reduce((a, b) -> b).get().param("info");
        assertEquals(prefs.getString("DEVICE_INFO", null), sent);
        // The report records the location permission as true, given by AppRun.device.
        assertTrue(sent.contains("Location Permission : true"));

        AppRun.launch(MainActivity.class);
        // The third launch is waited on through its profile call (the third /api/client), then
        // given 1 s. The report count stays 2 because the new report equals the stored one.
        AppRun.await(() -> AppRun.requests("GET", "/api/client").size() == 3);
        AppRun.later(1000);
        assertEquals(2, AppRun.requests("POST", "/api/client/info").size());
    }

    /** The profile call's gates: 401 back to sign-in, 426 the update screen, 423 the blocked screen. */
    @Test
    public void profileGates() {
        AppRun.signIn(AppRun.PHONE);
        // A 401 drops the stored token and brings back the auth dialog.
        AppRun.server().failNext("/api/client", 401);
        MainActivity out = AppRun.launch(MainActivity.class);
        AppRun.await(() -> out.getSupportFragmentManager().findFragmentByTag("auth") != null);
        assertNull(AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("USER_TOKEN", null));
        assertEquals(1, AppRun.dialogs(out).size());

        AppRun.signIn(AppRun.PHONE);
        // A 426 finishes the screen and starts UpdateActivity.
        AppRun.server().failNext("/api/client", 426);
        MainActivity old = AppRun.launch(MainActivity.class);
        AppRun.await(old::isFinishing);
        assertEquals(UpdateActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());

        // This launch's profile call succeeds; the queued 423 then hits the refresh.
        MainActivity blocked = AppRun.launch(MainActivity.class);
        AppRun.await(() -> blocked.viewModel.getUser() != null);
        AppRun.server().failNext("/api/client", 423);
        blocked.viewModel.refresh();
        Intent[] next = new Intent[1];
        // Other activities may start first, so started intents are read until BlockedActivity
        // appears. The one-slot array lets the lambda keep the last one read.
        AppRun.await(() -> (next[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(BlockedActivity.class.getName()));
        assertTrue(blocked.isFinishing());
    }

    /** A start message shows its dialog; documents not accepted show theirs until the acceptance goes through. */
    @Test
    public void startMessageAndDocumentsDialogs() throws Exception {
        // The seed gets a start_message, and the token is written straight into settings because
        // this user belongs to the seeded server.
        own = AppRun.freshServer(seed -> seed.addProperty("start_message", "Парковка у метро закрыта"));
        AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("USER_TOKEN", own.tokenFor(MARIA)).commit();
        MainActivity main = AppRun.launch(MainActivity.class);
        // Both dialogs show together: the start message and, since this user's agreement is not
        // current, the documents dialog.
        AppRun.await(() -> dialog("Внимание!") != null && dialog("Мы обновили документы") != null);
        assertEquals("Парковка у метро закрыта", text(dialog("Внимание!"), R.id.messageText));
        for (Dialog shown : new Dialog[]{dialog("Внимание!"), dialog("Мы обновили документы")}) {
            // Each dialog is wider than half the main window.
            assertTrue("wide enough to read", shown.getWindow().getDecorView().getWidth() * 2 > main.getWindow().getDecorView().getWidth());
        }

        Dialog docs = dialog("Мы обновили документы");
        // The secondary button opens docs_url in the web view screen.
        docs.findViewById(R.id.secondaryMessageBtn).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(main.getString(R.string.docs_url), web.getStringExtra("url_webview"));

        // The failed acceptance replaces the dialog with a new one, and the server still marks the
        // agreement as not current.
        own.failNext("/api/agreements", 500);
        docs.findViewById(R.id.messageBtn).performClick();
        AppRun.await(() -> dialog("Мы обновили документы") != null && dialog("Мы обновили документы") != docs);
        assertFalse(own.user(MARIA).get("actual_agreement").getAsBoolean());
        dialog("Мы обновили документы").findViewById(R.id.messageBtn).performClick();
        AppRun.await(() -> own.user(MARIA).get("actual_agreement").getAsBoolean());
        // Two posts reach /api/agreements: the failed one and the accepted one.
        assertEquals(2, own.requests().stream().filter(r -> r.path.equals("/api/agreements")).count());
        AppRun.later(1000);
        // After the accepted post, the documents dialog no longer shows.
        assertNull(dialog("Мы обновили документы"));

    }

    /**
     * Returns the first showing dialog whose messageTitle text equals title, or null when none
     * does; dialogs without that view are skipped.
     */
    static Dialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.messageTitle) != null && title.equals(text(d, R.id.messageTitle))) return d;
        }
        return null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * getMapAsync answers through a callback, so the map is stored in a one-slot array and awaited
     * before it is returned.
     */
    static GoogleMap map(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        MapFragment fragment = (MapFragment) shown(main);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppRun.await(() -> map[0] != null);
        return map[0];
    }

    /** The parkings the map shows, one marker each or clustered. */
    static int parkings(MainActivity main, GoogleMap map) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            // Markers tagged "parking." count as one each. Otherwise the cluster renderer gives
            // the marker's cluster, whose size is added, so a 3-parking cluster adds 3.
            if (m.getTag() != null && m.getTag().toString().startsWith("parking.")) n++;
            else if (main.mapFragment.clusterManager.getRenderer().getCluster(m) != null) n += main.mapFragment.clusterManager.getRenderer().getCluster(m).getSize();
        }
        return n;
    }
}
