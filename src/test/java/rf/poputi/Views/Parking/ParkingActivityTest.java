/*
 * Drives the parking details screen end to end against the test server, reached either from a
 * marker tap on the map or from an intent built here. The first test follows one parking from the
 * marker to the details, then through copy, photos and navigation, and back to the map with a
 * chosen transport. The second test covers the filtered list, the look-only list during a rent, a
 * refused transport and a failed details request. The helpers share one order: build the intent,
 * start and wait in open, then read the texts the window shows.
 */
package rf.poputi.Views.Parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.AppCache;
import app.map.ui.MapFragment;
import app.parking.map.filter.FilterItem;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.Parking;
import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.MediaPickerDialog.MediaDetailActivity;

/** A tall screen, so the summary under the photos is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class ParkingActivityTest {

    /**
     * Runs the main looper's due work with the clock moved one second ahead, so posted callbacks
     * and short delays finish before the next assertion.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Starts the screen and returns only once both text fields are filled by the details request,
     * so callers can read the laid-out texts straight away.
     */
    private static ParkingActivity open(Intent intent) {
        ParkingActivity parking = AppRun.start(ParkingActivity.class, intent);
        // The street field is waited on separately because it starts out holding the updating_info
        // text, so a check for any text at all would pass before the reply arrives.
        AppRun.await(() -> !((android.widget.TextView) parking.findViewById(R.id.descriptionParkText)).getText().toString().isEmpty());
        String loading = parking.getString(R.string.updating_info);
        AppRun.await(() -> !loading.contentEquals(((android.widget.TextView) parking.findViewById(R.id.streetParkText)).getText()));
        settle();
        return parking;
    }

    /**
     * Collects the texts of the whole window, so a list row and the header are matched in one
     * list.
     */
    private static List<String> texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** The map's filter items, as MapFragment builds them, with the given types switched off. */
    private static ArrayList<FilterItem> filters(int... off) {
        ArrayList<FilterItem> out = new ArrayList<>();
        for (int key : AppCache.getTransportTypes().keySet()) {
            boolean on = true;
            // A key listed in off more than once still only turns its item off; with no arguments
            // every type stays on.
            for (int o : off) if (o == key) on = false;
            out.add(new FilterItem(AppCache.getTransportTypes().get(key).getName(), "", true, 0, R.layout.item_filter_transport, key, on));
        }
        return out;
    }

    /**
     * The three extras the details screen reads: which parking, the map's current filters and
     * whether a rent is running.
     */
    private static Intent details(long id, ArrayList<FilterItem> filters, boolean fromRent) {
        return new Intent(AppRun.app(), ParkingActivity.class).putExtra("parking_transport", id)
                .putParcelableArrayListExtra("filter_current", filters).putExtra("is_from_rent", fromRent);
    }

    /**
     * Only the package and activity names are set, which is enough for the shadow package manager
     * to list the app as a handler for an intent.
     */
    private static ResolveInfo app(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void choosesTransportFromParkingDetails() {
        MainActivity main = AppRun.openMap(true);
        MapFragment fragment = main.mapFragment;
        GoogleMap map = fragment.map;
        // The device position is needed before the user marker shows, and the test waits for that
        // marker before moving the camera.
        AppRun.device();
        AppRun.await(() -> fragment.userMarker != null);
        // Centres on parking 1's point at zoom 14 so its marker, tagged parking.1, is placed and
        // can be found by tag.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.7642, 37.6388), 14));
        settle();
        Marker marker = null;
        for (Marker m : map.getMarkers()) if ("parking.1".equals(m.getTag())) marker = m;
        // The tap only records the intent for ParkingActivity; the test starts that intent itself
        // and keeps it to send the result back later.
        map.clickMarker(marker);
        Intent start = shadowOf(main).getNextStartedActivity();
        ParkingActivity parking = open(start);

        // Exactly one details request, so opening the screen doesn't fetch twice.
        assertEquals(1, AppRun.requests(null, "/api/parkings/1").size());
        List<String> shown = texts(parking);
        assertTrue(shown.toString(), shown.containsAll(List.of("Парковка № 101", "Чистопрудный бульвар, 12", "Чистые пруды",
                "2 самоката", "1 велосипед", "№ SC1001", "№ SC1002", "№ BK2001", "92%", "Взять")));
        // With every type switched on, nothing is counted as hidden by the filter.
        assertFalse(shown.toString().contains("скрыто фильтром"));

        parking.findViewById(R.id.copyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) parking.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.getPrimaryClip().getItemAt(0).getText().toString().isEmpty());
        assertEquals("Адрес скопирован", ShadowToast.getTextOfLatestToast());

        settle();
        // The first photo page opens the viewer in watch-only mode, with the one photo this
        // parking has.
        parking.viewPager.getChildAt(0).performClick();
        Intent photos = shadowOf(parking).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), photos.getComponent().getClassName());
        assertTrue(photos.getBooleanExtra("is_watch_only", false));
        assertEquals(1, photos.getParcelableArrayListExtra("real_photo_array").size());

        // Three map apps are made to handle the geo intent; the chooser then offers one intent per
        // app in the order asserted below: a route link, a walking-directions link and the plain
        // geo link, all with the parking's point.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=55.7642,37.6388"));
        shadowOf(parking.getPackageManager()).addResolveInfoForIntent(geo, app("ru.yandex.yandexmaps", "ru.yandex.yandexmaps.Main"));
        shadowOf(parking.getPackageManager()).addResolveInfoForIntent(geo, app("com.google.android.apps.maps", "com.google.Maps"));
        shadowOf(parking.getPackageManager()).addResolveInfoForIntent(geo, app("org.osmand", "org.osmand.Map"));
        settle();
        parking.findViewById(R.id.openNavBtn).performClick();
        Intent chooser = shadowOf(parking).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("yandexmaps://maps.yandex.ru/?rtext=~55.7642,37.6388&rtt=pd", ((Intent) offered[0]).getDataString());
        assertEquals("https://maps.google.com/maps?daddr=55.7642,37.6388&mode=walking", ((Intent) offered[1]).getDataString());
        assertEquals("geo:0,0?q=55.7642,37.6388", ((Intent) offered[2]).getDataString());

        // a transport tap hands it back, and the map flies there and opens its card
        RecyclerView list = parking.findViewById(R.id.transportRv);
        settle();
        // The second row is SC1002; the tap asks the server for that transport's parking, then
        // finishes with RESULT_OK, the serial and the parking model.
        list.getChildAt(1).performClick();
        AppRun.await(parking::isFinishing);
        Intent result = shadowOf(parking).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(parking).getResultCode());
        assertEquals("SC1002", result.getStringExtra("parking_choose"));
        assertEquals(1L, ((Parking) result.getParcelableExtra("parking_choose_model")).getParking_id());
        assertEquals(1, AppRun.requests(null, "/api/transport/SC1002/parking").size());

        // The result goes back under the intent that started the details; the map opens SC1002's
        // card at zoom 18, centred on the transport's own point, slightly off the parking's
        // 55.7642, 37.6388.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, result);
        AppRun.await(() -> AppRun.card(fragment) != null);
        assertEquals("SC1002", AppRun.card(fragment).getSerial_num());
        assertEquals(18f, map.getCameraPosition().zoom, 0.01);
        assertEquals(new LatLng(55.76426, 37.638543), map.getCameraPosition().target);
    }

    @Test
    public void filterRentAndErrors() {
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        AppRun.device();

        // scooters filtered out: counted as hidden, only the bike is listed
        ParkingActivity parking = open(details(1, filters(1), false));
        List<String> shown = texts(parking);
        assertTrue(shown.toString(), shown.containsAll(List.of("1 велосипед", "2 скрыто фильтром", "№ BK2001")));
        assertFalse(shown.contains("№ SC1001"));

        // during a rent the list is only to look at
        parking = open(details(2, filters(), true));
        RecyclerView list = parking.findViewById(R.id.transportRv);
        // During a rent the list is dimmed to 0.4 and still holds both transports, but a tap
        // neither finishes the screen nor asks the server about either one.
        assertEquals(0.4f, list.getAlpha(), 0.001);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        settle();
        assertFalse(parking.isFinishing());
        assertEquals(0, AppRun.requests(null, "/api/transport/SC1003/parking").size() + AppRun.requests(null, "/api/transport/SC1006/parking").size());

        // a transport taken meanwhile: the server's refusal shows and the screen stays
        AppRun.server().failNext("/api/transport/BK2002/parking", 500);
        ShadowToast.reset();
        parking = open(details(3, filters(), false));
        list = parking.findViewById(R.id.transportRv);
        // The row order isn't assumed: the row to tap is picked by which serial comes first in the
        // window's texts.
        int row = texts(parking).indexOf("№ BK2002") < texts(parking).indexOf("№ SC1004") ? 0 : 1;
        list.getChildAt(row).performClick();
        AppRun.await(() -> "Ошибка сервера - 500".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(parking.isFinishing());

        // the details themselves fail
        AppRun.server().failNext("/api/parkings/4", 500);
        ShadowToast.reset();
        // Started directly rather than through open, because open would wait for fields that a
        // failed request never fills.
        ParkingActivity failed = AppRun.start(ParkingActivity.class, details(4, filters(), false));
        AppRun.await(() -> AppRun.requests(null, "/api/parkings/4").size() == 1 && "Ошибка сервера - 500".equals(ShadowToast.getTextOfLatestToast()));
        // With the details failed, the photo pager never receives an adapter.
        assertNull(failed.viewPager.getAdapter());
    }
}
