/*
 * Covers the history tab of MainActivity: the paged list of all trips and the favourites page. It
 * also covers trip details with the map, tariff sheet, receipt and share, and how details cope
 * with the app being left, rotated or backed out of quickly. setUp resets the server, signs in,
 * launches MainActivity and selects bottom navigation item 0; history() then finds the
 * HistoryFragment among the activity's fragments. trip() reads a trip's current server record, so
 * assertions compare the screen with live server state rather than the initial seed. SlowGeocoder,
 * active in one test only, returns the latitude as the street and delays one chosen latitude.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.trips.details.TripDetailsFragment;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.WebView.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private MainActivity main;

    @Before
    public void setUp() {
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        main = AppRun.launch(MainActivity.class);
        main.bottomNavigation.setCurrentItem(0);
        // Gives the tab's fragments and first page time to appear before history() looks them up.
        AppRun.later(1000);
    }

    /** History tab: first page, the next on scroll, a star moves a trip into favourites, its details and share. */
    @Test
    public void listsPagesStarsAndShowsDetails() {
        HistoryFragment history = history();
        RecyclerView all = history.allTripsPage.recyclerView;
        // The first page holds ten trips, while the count label already reports all fourteen in
        // the seed.
        AppRun.await(() -> all.getAdapter().getItemCount() == 10);
        assertEquals("14", history.allTripsPage.countValue.getText().toString());
        // The label's word form follows the count: fourteen here, three in the favourites test.
        assertEquals("поездок", history.allTripsPage.countLabel.getText().toString());
        JsonArray seed = AppRun.server().history(AppRun.PHONE);
        // Trips are listed in seed order, so row 0 is seed entry 0, shown with the "№ " prefix.
        assertEquals("№ " + seed.get(0).getAsJsonObject().get("number").getAsInt(), text(all.getChildAt(0), R.id.tripNumberText));

        // the geocoder of the run knows no streets: its answer replaces the placeholder
        AppRun.await(() -> text(all.getChildAt(0), R.id.tripToText).equals(main.getString(R.string.unnamed_street)));
        // the row's image, the trip's track drawn by the stand-in, is wider than the square placeholder
        ImageView trackImage = all.getChildAt(0).findViewById(R.id.tripImage);
        AppRun.await(() -> trackImage.getDrawable().getIntrinsicWidth() > trackImage.getDrawable().getIntrinsicHeight());

        // Scrolling to the last loaded row makes the list request the next page. Idling the looper
        // for three seconds runs the smooth scroll, after which the remaining four trips arrive.
        all.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRun.await(() -> all.getAdapter().getItemCount() == 14);

        // the newest trip that is not a favourite gets the star
        int row = 0;
        while (seed.get(row).getAsJsonObject().get("favorite").getAsBoolean()) row++;
        long id = seed.get(row).getAsJsonObject().get("trip_id").getAsLong();
        // Scrolling and idling make findViewHolderForAdapterPosition return a bound holder instead
        // of null.
        all.scrollToPosition(row);
        AppRun.idle();
        View item = all.findViewHolderForAdapterPosition(row).itemView;
        item.findViewById(R.id.tripFavoriteBtn).performClick();
        // The star is confirmed on the server record, not only in the row's icon.
        AppRun.await(() -> trip(id).get("favorite").getAsBoolean());
        history.pager.setCurrentItem(1);
        RecyclerView favourites = history.favoritePage.recyclerView;
        // The favourites page reloads to four: the three seeded favourites plus the new star.
        AppRun.await(() -> favourites.getAdapter().getItemCount() == 4);
        assertTrue(((TripsAdapter) favourites.getAdapter()).trips.stream().anyMatch(t -> t.getTrip_id() == id));

        // details of the starred trip
        AppRun.idle();
        AppRun.later(1000);
        favourites.getChildAt(0).performClick();
        AppRun.later(1000);
        // Details open as a child fragment of the history tab under the tag
        // "HistoryDetailsFragment". The waits around the click cover its transition.
        TripDetailsFragment details = (TripDetailsFragment) history.getChildFragmentManager().findFragmentByTag("HistoryDetailsFragment");
        assertNotNull(details);
        View root = details.getView();
        // The map and price are compared with the server record for the trip the details actually
        // show.
        JsonObject shown = trip(details.trip.getTrip_id());
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRun.idle();
        // The map draws one polyline with one point per track entry, plus two markers.
        assertEquals(shown.getAsJsonArray("track").size(), map[0].getPolylines().get(0).getPoints().size());
        assertEquals(2, map[0].getMarkers().size());
        // The price is formatDecimal of the server value followed by the currency string.
        assertEquals(app.util.UtilsKt.formatDecimal(shown.get("price").getAsFloat()) + main.getString(R.string.currency), text(root, R.id.tripPriceText));

        AppRun.later(1000);
        root.findViewById(R.id.tarifInfoBtn).performClick();
        AppRun.idle();
        // Tariff info opens TariffSheetDialog as the details fragment's first child fragment.
        assertTrue(details.getChildFragmentManager().getFragments().get(0) instanceof app.tariff.sheet.TariffSheetDialog);

        root.findViewById(R.id.receiptBtn).performClick();
        Intent receipt = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt URL travels under "url_webview", and the web view loads exactly that URL.
        assertEquals(shown.get("receipt_url").getAsString(), receipt.getStringExtra("url_webview"));
        WebViewActivity web = AppRun.start(WebViewActivity.class, receipt);
        assertEquals(shown.get("receipt_url").getAsString(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        AppRun.later(1000);
        root.findViewById(R.id.shareBtn).performClick();
        File image = new File(main.getCacheDir(), "images/shared/shared_image.png");
        // Sharing writes the image into the cache under images/shared before the chooser starts; a
        // non-empty file shows it was rendered.
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent sits inside the chooser under EXTRA_INTENT, carrying both the text
        // and the image as a stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("IVAN2024"));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // back from the details shows the tabs again
        android.view.ViewGroup toolbar = root.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child, so clicking every ImageButton
        // acts as the back arrow without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        AppRun.later(1000);
        assertEquals(null, history.getChildFragmentManager().findFragmentByTag("HistoryDetailsFragment"));
    }

    /** Un-starring on the favourites tab takes the trip out with its figures; a failed post leaves it. */
    @Test
    public void unstarringLeavesTheFavouritesTab() {
        HistoryFragment history = history();
        history.pager.setCurrentItem(1);
        RecyclerView favourites = history.favoritePage.recyclerView;
        // The seed has three favourites.
        AppRun.await(() -> favourites.getAdapter().getItemCount() == 3);
        AppRun.later(1000);
        assertEquals("поездки", history.favoritePage.countLabel.getText().toString());

        // Toggling the star posts to /api/trip/estimate. Failing that once must show a toast
        // ending in " - 500" and keep the row.
        AppRun.server().failNext("/api/trip/estimate", 500);
        favourites.getChildAt(0).findViewById(R.id.tripFavoriteBtn).performClick();
        AppRun.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" - 500"));
        assertEquals(3, favourites.getAdapter().getItemCount());

        long id = ((TripsAdapter) favourites.getAdapter()).trips.get(0).getTrip_id();
        favourites.getChildAt(0).findViewById(R.id.tripFavoriteBtn).performClick();
        // The second attempt succeeds. The row leaves the page, the server record is unstarred and
        // the count drops to two.
        AppRun.await(() -> favourites.getAdapter().getItemCount() == 2);
        assertFalse(trip(id).get("favorite").getAsBoolean());
        assertEquals("2", history.favoritePage.countValue.getText().toString());
    }

    /** A trip served without details shows its free unlock and shares; taps then a leave, a turn, or a second back within the fades. */
    @Test
    public void detailsOutlastQuickLeavesAndMissingDetails() {
        // Every seeded trip is served without details and with a free unlock, so the details
        // screen has to manage with the list's trip. Signing in again follows the reset because
        // setUp signed in against the previous server.
        AppRun.freshServer(seed -> {
            for (com.google.gson.JsonElement t : seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("trips")) {
                t.getAsJsonObject().addProperty("details", false);
                t.getAsJsonObject().addProperty("free_unlock", true);
            }
        });
        AppRun.signIn(AppRun.PHONE);
        HistoryFragment history = history();
        // The page loaded before the reset, so reloadTrips fetches the new seed.
        history.allTripsPage.reloadTrips();
        RecyclerView all = history.allTripsPage.recyclerView;
        AppRun.await(() -> all.getAdapter().getItemCount() == 10);
        AppRun.later(1000);

        // the user taps a trip with a free unlock and leaves the app at once; back in it, the details show
        int row = 0;
        while (!((TripsAdapter) all.getAdapter()).trips.get(row).getDiscounts().isFree_unlock()) row++;
        all.scrollToPosition(row);
        AppRun.later(100);
        all.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The activity's controller is read from the shadow's "controller" field, so the lifecycle
        // calls below drive this same activity.
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        // Pausing, saving state and stopping right after the tap mimics leaving the app before
        // details open; restart and resume bring it back.
        screen.pause().saveInstanceState(new Bundle()).stop();
        AppRun.later(1000);
        screen.restart().resume();
        AppRun.later(1000);
        TripDetailsFragment details = (TripDetailsFragment) history.getChildFragmentManager().findFragmentByTag("HistoryDetailsFragment");
        // The free unlock shows in the details as the bonus_unlock text.
        assertTrue(AppRun.texts(details.getView()).contains(main.getString(R.string.bonus_unlock)));
        details.getView().findViewById(R.id.shareBtn).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(AppRun.app()).getNextStartedActivity().getAction());

        // back, tapped twice within the fade
        android.view.ViewGroup toolbar = details.getView().findViewById(R.id.toolbar);
        // Two back taps 100 ms apart both land within the fade, yet the details must still end
        // closed with the tabs intact.
        for (int tap = 0; tap < 2; tap++) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
            }
            AppRun.later(100);
        }
        AppRun.later(1000);
        assertEquals(null, history.getChildFragmentManager().findFragmentByTag("HistoryDetailsFragment"));

        // a tap, then the phone turns within the delay: the list shows again
        all.getChildAt(0).performClick();
        // recreate() replaces the activity while the tap's delay is pending. screen.get() then
        // returns the new instance, while main still points at the old one.
        screen.recreate();
        AppRun.later(1000);
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HistoryFragment));
    }

    /** Rows bound again while an address is still looked up show their own trip's address. */
    @Test
    @Config(shadows = SlowGeocoder.class)
    public void reboundRowsKeepTheirOwnAddresses() {
        TripsPageFragment page = history().allTripsPage;
        AppRun.await(() -> page.recyclerView.getAdapter().getItemCount() == 10);
        List<Trip> trips = ((TripsAdapter) page.recyclerView.getAdapter()).trips;
        // the list loads again (as when its tab is chosen), the first trip's start address is slow
        // to come, and the user scrolls on: that row's holder is bound to a later trip meanwhile
        SlowGeocoder.slow = trips.get(0).getTrack()[0].getLat();
        page.reloadTrips();
        AppRun.await(() -> page.recyclerView.getAdapter().getItemCount() == 10);
        // Stepping through rows zero to four lets recycled holders be bound to later trips while
        // row 0's lookup is still pending.
        for (int row = 0; row <= 4; row++) {
            page.recyclerView.scrollToPosition(row);
            AppRun.later(100);
        }
        // Waiting past the two-second delay lets the slow answer arrive before the rows are read.
        long answered = System.currentTimeMillis() + 3000;
        AppRun.await(() -> System.currentTimeMillis() > answered);
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            View row = page.recyclerView.getChildAt(i);
            Trip trip = trips.get(page.recyclerView.getChildAdapterPosition(row));
            // The geocoder answers with the latitude, so a row showing another trip's latitude
            // would mean a late answer landed in a rebound row.
            assertEquals(String.valueOf(trip.getTrack()[0].getLat()), text(row, R.id.tripFromText).trim());
        }
    }

    /** The device's geocoder: a point's street is its latitude; the answer for one latitude takes two seconds. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * Volatile so a value written by the test is seen by whichever thread runs the lookup.
         */
        static volatile double slow;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws InterruptedException {
            // Exact double equality works because the value is copied from the same trip's track
            // point.
            if (latitude == slow) Thread.sleep(2000);
            Address street = new Address(Locale.ROOT);
            // The latitude becomes the street name, so a row's address text shows which lookup
            // filled it.
            street.setThoroughfare(String.valueOf(latitude));
            return Collections.singletonList(street);
        }
    }

    /**
     * Throws instead of returning null, so a missing tab fails with a clear message.
     */
    private HistoryFragment history() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HistoryFragment) return (HistoryFragment) f;
        throw new AssertionError("no history tab");
    }

    /**
     * Reads the server's live history on every call, so results reflect stars and unstars already
     * posted. It fails if no trip has the id.
     */
    private static JsonObject trip(long id) {
        for (com.google.gson.JsonElement e : AppRun.server().history(AppRun.PHONE)) {
            if (e.getAsJsonObject().get("trip_id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no trip " + id);
    }

    /**
     * Casts the found view to TextView, so the id must belong to a text view inside parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
