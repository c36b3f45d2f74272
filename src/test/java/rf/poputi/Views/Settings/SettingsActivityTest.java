/*
 * Opens settings through the profile tab, then works each switch and checks the saved preferences,
 * the server calls and the night theme. The receipts switch goes through the server, and a failed
 * call leaves both the switch and the preference as they were. The night switch makes the screens
 * again, so the test goes on with the new main activity. The @After method switches the theme back
 * so later tests start in day mode.
 */
package rf.poputi.Views.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.MapStyleOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rf.poputi.App;
import rf.poputi.AppRun;
import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;
import standin.api.RecordedRequest;

/** The settings switches: receipts by e-mail at the server, hints, photos, the night theme. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesAreSavedAndReceiptsGoToTheServer() {
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        // The switches are checked against the preferences file named settings.
        SharedPreferences prefs = AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
        MainActivity main = AppRun.launch(MainActivity.class);
        AppRun.await(() -> main.viewModel.getUser() != null);
        AppRun.later(1000);
        // The tab at position 4 holds the settings button; the pauses give the navigation time to
        // settle before each tap.
        main.bottomNavigation.getViewAtPosition(4).performClick();
        AppRun.later(1000);
        main.findViewById(R.id.settingsBtn).performClick();
        SettingsActivity settings = AppRun.start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        // Row 3 is the receipts switch, which starts on for this user.
        assertTrue(toggle(settings, 3).isChecked());

        // a failed call puts the switch back
        AppRun.server().failNext("/api/client", 500);
        row(settings, 3).performClick();
        // The wait needs the POST to have been made and the switch to be checked again after the
        // 500.
        AppRun.await(() -> posts() == 1 && toggle(settings, 3).isChecked());
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the assertion rather than passing.
        assertTrue(prefs.getBoolean("SEND_RECEIPT", false));

        row(settings, 3).performClick();
        // the app saves the switch once the server's reply arrives, after the server's state changed
        AppRun.await(() -> !AppRun.server().user(AppRun.PHONE).get("report_mail").getAsBoolean() && !prefs.getBoolean("SEND_RECEIPT", true));
        // The switch is sent as report_mail 0 in the last request to /api/client.
        assertEquals("0", last().param("report_mail"));
        assertFalse(prefs.getBoolean("SEND_RECEIPT", true));

        // Rows 1 and 2 are the hints and photos switches; both turn off from on.
        row(settings, 1).performClick();
        row(settings, 2).performClick();
        assertFalse(prefs.getBoolean("SHOW_HINTS", true));
        assertFalse(prefs.getBoolean("SAVE_PHOTOS", true));

        // the night mode reaches every screen AppCompat still holds: let earlier tests' screens go first
        System.gc();
        row(settings, 0).performClick();
        AppRun.idle();
        assertTrue(prefs.getBoolean("NIGHT_VISION", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // both screens are made again in the night theme; the map, opened again, takes the night style
        assertTrue(settings.isDestroyed() && main.isDestroyed());
        // The main activity made again in the night theme is read from the app's current activity,
        // since the old one is destroyed.
        MainActivity again = (MainActivity) App.instance.currentActivity;
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        AppRun.later(1000);
        again.bottomNavigation.getViewAtPosition(1).performClick();
        AppRun.later(1000);
        // A one-element array holds the map, because the callback lambda can't assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) again.mapFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppRun.await(() -> map[0] != null);
        // The map's style must equal the dark_mode raw resource exactly.
        assertEquals(MapStyleOptions.loadRawResourceStyle(again, R.raw.dark_mode).getJson(), map[0].getMapStyle().getJson());
    }

    /** AppCompat keeps the night mode for the whole run: it goes back to day while this test's screens can follow it. */
    @After
    public void dayAgain() {
        // Runs only when the test left night mode on.
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) return;
        // A new /api/start_message request after the switch to day is taken as the sign that the
        // screens were made again.
        long before = AppRun.server().requests().stream().filter(r -> r.path.equals("/api/start_message")).count();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        AppRun.await(() -> AppRun.server().requests().stream().filter(r -> r.path.equals("/api/start_message")).count() > before);
        // One more second of wall-clock time before the next test starts.
        long end = System.currentTimeMillis() + 1000;
        AppRun.await(() -> System.currentTimeMillis() > end);
    }

    /**
     * The RecyclerView binds only the rows it shows, so it scrolls to the position and retries
     * until that row has a holder.
     */
    private static View row(SettingsActivity settings, int position) {
        AppRun.await(() -> {
            settings.recyclerView.scrollToPosition(position);
            AppRun.idle();
            return settings.recyclerView.findViewHolderForAdapterPosition(position) != null;
        });
        return settings.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static SwitchCompat toggle(SettingsActivity settings, int position) {
        return row(settings, position).findViewById(R.id.settingsSwitch);
    }

    /**
     * Counts only POSTs to /api/client.
     */
    private static int posts() {
        return (int) AppRun.server().requests().stream().filter(r -> r.method.equals("POST") && r.path.equals("/api/client")).count();
    }

    /**
     * The last request to /api/client of any method, or null when there is none.
     */
    private static RecordedRequest last() {
        RecordedRequest out = null;
        for (RecordedRequest r : AppRun.server().requests()) if (r.path.equals("/api/client")) out = r;
        return out;
    }
}
