package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.trips.details.TripDetailsFragment;
import rf.poputi.AppRun;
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
        AppRun.later(1000);
    }

    /** History tab: first page, the next on scroll, a star moves a trip into favourites, its details and share. */
    @Test
    public void listsPagesStarsAndShowsDetails() {
        HistoryFragment history = history();
        RecyclerView all = history.allTripsPage.recyclerView;
        AppRun.await(() -> all.getAdapter().getItemCount() == 10);
        assertEquals("14", history.allTripsPage.countValue.getText().toString());
        assertEquals("поездок", history.allTripsPage.countLabel.getText().toString());
        JsonArray seed = AppRun.server().history(AppRun.PHONE);
        assertEquals("№ " + seed.get(0).getAsJsonObject().get("number").getAsInt(), text(all.getChildAt(0), R.id.tripNumberText));

        // the geocoder of the run knows no streets: its answer replaces the placeholder
        AppRun.await(() -> text(all.getChildAt(0), R.id.tripToText).equals(main.getString(R.string.unnamed_street)));
        // the row's image, the trip's track drawn by the stand-in, is wider than the square placeholder
        ImageView trackImage = all.getChildAt(0).findViewById(R.id.tripImage);
        AppRun.await(() -> trackImage.getDrawable().getIntrinsicWidth() > trackImage.getDrawable().getIntrinsicHeight());

        all.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRun.await(() -> all.getAdapter().getItemCount() == 14);

        // the newest trip that is not a favourite gets the star
        int row = 0;
        while (seed.get(row).getAsJsonObject().get("favorite").getAsBoolean()) row++;
        long id = seed.get(row).getAsJsonObject().get("trip_id").getAsLong();
        all.scrollToPosition(row);
        AppRun.idle();
        View item = all.findViewHolderForAdapterPosition(row).itemView;
        item.findViewById(R.id.tripFavoriteBtn).performClick();
        AppRun.await(() -> trip(id).get("favorite").getAsBoolean());
        history.pager.setCurrentItem(1);
        RecyclerView favourites = history.favoritePage.recyclerView;
        AppRun.await(() -> favourites.getAdapter().getItemCount() == 4);
        assertTrue(((TripsAdapter) favourites.getAdapter()).trips.stream().anyMatch(t -> t.getTrip_id() == id));

        // details of the starred trip
        AppRun.idle();
        AppRun.later(1000);
        favourites.getChildAt(0).performClick();
        AppRun.later(1000);
        TripDetailsFragment details = (TripDetailsFragment) history.getChildFragmentManager().findFragmentByTag("HistoryDetailsFragment");
        assertNotNull(details);
        View root = details.getView();
        JsonObject shown = trip(details.trip.getTrip_id());
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRun.idle();
        assertEquals(shown.getAsJsonArray("track").size(), map[0].getPolylines().get(0).getPoints().size());
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(app.util.UtilsKt.formatDecimal(shown.get("price").getAsFloat()) + main.getString(R.string.currency), text(root, R.id.tripPriceText));

        AppRun.later(1000);
        root.findViewById(R.id.tarifInfoBtn).performClick();
        AppRun.idle();
        assertTrue(details.getChildFragmentManager().getFragments().get(0) instanceof app.tariff.sheet.TariffSheetDialog);

        root.findViewById(R.id.receiptBtn).performClick();
        Intent receipt = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(shown.get("receipt_url").getAsString(), receipt.getStringExtra("url_webview"));
        WebViewActivity web = AppRun.start(WebViewActivity.class, receipt);
        assertEquals(shown.get("receipt_url").getAsString(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        AppRun.later(1000);
        root.findViewById(R.id.shareBtn).performClick();
        File image = new File(main.getCacheDir(), "images/shared/shared_image.png");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("IVAN2024"));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // back from the details shows the tabs again
        android.view.ViewGroup toolbar = root.findViewById(R.id.toolbar);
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
        AppRun.await(() -> favourites.getAdapter().getItemCount() == 3);
        AppRun.later(1000);
        assertEquals("поездки", history.favoritePage.countLabel.getText().toString());

        AppRun.server().failNext("/api/trip/estimate", 500);
        favourites.getChildAt(0).findViewById(R.id.tripFavoriteBtn).performClick();
        AppRun.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" - 500"));
        assertEquals(3, favourites.getAdapter().getItemCount());

        long id = ((TripsAdapter) favourites.getAdapter()).trips.get(0).getTrip_id();
        favourites.getChildAt(0).findViewById(R.id.tripFavoriteBtn).performClick();
        AppRun.await(() -> favourites.getAdapter().getItemCount() == 2);
        assertFalse(trip(id).get("favorite").getAsBoolean());
        assertEquals("2", history.favoritePage.countValue.getText().toString());
    }

    private HistoryFragment history() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof HistoryFragment) return (HistoryFragment) f;
        throw new AssertionError("no history tab");
    }

    private static JsonObject trip(long id) {
        for (com.google.gson.JsonElement e : AppRun.server().history(AppRun.PHONE)) {
            if (e.getAsJsonObject().get("trip_id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no trip " + id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
