/*
 * Drives the map screen end to end under Robolectric. Each test opens MainActivity's map, moves
 * the GoogleMap camera and taps markers and buttons, then checks visible marker tags, polygons,
 * camera state, started intents and the requests AppRun recorded. The helpers share the main,
 * fragment and map fields, so openMap or launch must set them before camera, tags, marker or fix
 * are used. Every camera move or click is followed by settle or an AppRun wait, so that queued
 * main-looper work has run before the asserts. The call helper acts at the server as another
 * client, so the app sees its changes only through its own reloads.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.Polygon;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rf.poputi.AppRun;
import rf.poputi.Data.Models.Transport;
import rf.poputi.R;
import rf.poputi.Views.Gift.GiftActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.Parking.ParkingActivity;
import standin.api.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Set again by openMap or launch in each test; the helpers below read these fields instead of
     * taking parameters.
     */
    private MainActivity main;
    private MapFragment fragment;
    private GoogleMap map;

    /** From the launcher until the map shows the seed's parkings and the device's fix. */
    private void openMap(boolean signedIn) {
        // The fragment and its GoogleMap are read once here, and every helper acts on these same
        // references.
        main = AppRun.openMap(signedIn);
        fragment = main.mapFragment;
        map = fragment.map;
        AppRun.device(); // the device's next fix arrives
        // Because of this wait, tests that start with openMap can read fragment.userMarker's
        // position without a null check.
        AppRun.await(() -> fragment.userMarker != null);
    }

    private void camera(double lat, double lng, float zoom) {
        // moveCamera jumps without animation, and settle lets the fragment's queued reaction to
        // the move run before the caller reads markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        settle();
    }

    private int color(int id) {
        // Resolves a colour resource against the activity, giving an ARGB int that can be compared
        // with Polygon.getFillColor.
        return ContextCompat.getColor(main, id);
    }

    private static void settle() {
        // Runs the main-looper tasks due within the next second of Robolectric's clock; work
        // scheduled later needs another settle or AppRun.later.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private List<String> tags() {
        List<String> out = new ArrayList<>();
        // Only visible markers with a tag count, as strings, so a hidden marker reads as absent.
        for (Marker m : map.getMarkers()) if (m.isVisible() && m.getTag() != null) out.add(m.getTag().toString());
        return out;
    }

    private Marker marker(String tag) {
        // Unlike tags, this also searches hidden markers, and it matches only a tag equal to the
        // given String; the failure message lists the visible tags to show what the map had
        // instead.
        for (Marker m : map.getMarkers()) if (tag.equals(m.getTag())) return m;
        throw new AssertionError("no marker " + tag + " in " + tags());
    }

    private RecordedRequest last(String path) {
        List<RecordedRequest> found = AppRun.requests(null, path);
        // Takes the newest recorded request for the path, or null when there was none, so
        // assertNull means the path was never called.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    @Test
    public void findsTransportOnTheMap() {
        openMap(true);
        // the seed's areas: allowed, banned, slow
        assertEquals(Arrays.asList(color(R.color.colorMapZoneBackground), color(R.color.colorAccentAlpha), color(R.color.colorMapZoneSlowBackground)),
                map.getPolygons().stream().map(Polygon::getFillColor).collect(Collectors.toList()));
        // containsAll rather than equality, because other tagged markers may be visible too; only
        // the user's marker and the five parkings are required.
        assertTrue(tags().containsAll(Arrays.asList("me", "parking.1", "parking.2", "parking.3", "parking.4", "parking.5")));

        camera(55.70, 37.50, 12);
        // Starting from another point at zoom 12 shows that the move to the user marker comes from
        // the button and not from the earlier fix.
        fragment.navButton.performClick();
        settle();
        assertEquals(fragment.userMarker.getPosition(), map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);

        // zoomed out: the cities, a tap zooms to 12 on the city and the parkings come back
        camera(55.75, 37.62, 6);
        // The wait covers the round trip for the cities; the request is checked after it.
        AppRun.await(() -> tags().contains("city"));
        assertNotNull(last("/api/cities"));
        // All city markers carry the same tag, so they are counted instead of looked up with
        // contains.
        assertEquals(3, tags().stream().filter("city"::equals).count());
        assertFalse(tags().contains("parking.1"));
        map.clickMarker(map.getMarkers().stream().filter(m -> "city".equals(m.getTag())).findFirst().get());
        settle();
        assertEquals(12f, map.getCameraPosition().zoom, 0.01);
        assertEquals(new LatLng(55.7558, 37.6173), map.getCameraPosition().target);
        assertFalse(tags().contains("city"));
        assertTrue(tags().contains("parking.1"));

        // close up, parking 101 fans out into its transports; a tap opens the card and the walk
        camera(55.7642, 37.6388, 18);
        // At zoom 18 each transport gets its own marker, tagged with a prefix and the serial, for
        // example 1.SC1001; RideTest's tapMarker builds tags the same way.
        assertTrue(tags().containsAll(Arrays.asList("1.SC1001", "1.SC1002", "1.BK2001")));
        Marker scooter = marker("1.SC1001");
        map.clickMarker(scooter);
        // The walking polyline is drawn after the directions reply arrives, so the wait comes
        // before any route checks.
        AppRun.await(() -> !map.getPolylines().isEmpty());
        settle();
        AppRun.await(() -> AppRun.card(fragment) != null);
        assertEquals("SC1001", AppRun.card(fragment).getSerial_num());
        // the card's page binds the transport the server sends before the run goes on
        app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) ((app.transport.sheet.TransportSheetFragment)
                fragment.getChildFragmentManager().findFragmentByTag("transport_card")).pagerAdapter.getItem(0);
        AppRun.await(() -> page.shortTariffsRecycler != null && page.shortTariffsRecycler.getAdapter() != null);
        RecordedRequest route = last("/maps/api/directions/json");
        // These query strings are checked as sent; the polyline checks below compare against the
        // marker positions instead.
        assertEquals("55.764,37.638", route.param("origin"));
        assertEquals("55.76413,37.638591", route.param("destination"));
        assertEquals("walking", route.param("mode"));
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // For the first point only the latitude is compared, within 1e-5, while the last point
        // must equal the scooter's position exactly.
        assertEquals(fragment.userMarker.getPosition().latitude, line.get(0).latitude, 1e-5);
        assertEquals(scooter.getPosition(), line.get(line.size() - 1));
        assertEquals(View.VISIBLE, fragment.distanceLayout.getVisibility());
        assertEquals("51 м", fragment.walkDistanceText.getText().toString());
        assertEquals("37 сек", fragment.walkTimeText.getText().toString());
        assertTrue("the card lies above the map's buttons", main.findViewById(R.id.first_fragment_container).getZ() > fragment.navButton.getZ());

        // a parking tap opens its details with the map's filter
        camera(55.7642, 37.6388, 14);
        map.clickMarker(marker("parking.1"));
        // getNextStartedActivity consumes the recorded start, so a later check sees only newer
        // starts.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1L, details.getLongExtra("parking_transport", 0));
        // The extras carry the parking id as a long, the three entries of the map's current
        // filter, and is_from_rent false because no rent is running for this user.
        assertEquals(3, details.getParcelableArrayListExtra("filter_current").size());
        assertFalse(details.getBooleanExtra("is_from_rent", true));
    }

    @Test
    public void filtersExpandAndGift() {
        openMap(true);
        // An extra settle before the first click lets startup work that openMap's wait did not
        // cover finish.
        settle();
        fragment.filterButton.performClick();
        settle();
        assertEquals(View.VISIBLE, fragment.filterCard.getVisibility());
        assertEquals(2, fragment.tabLayout.getTabCount());
        assertEquals("Зоны", fragment.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Транспорт", fragment.tabLayout.getTabAt(1).getText().toString());
        // The pager's first child holds the zones list and its second child the transport types;
        // both pages use the same filterRv id, so each lookup is scoped to its own page.
        RecyclerView zones = ((ViewGroup) fragment.filterPager.getChildAt(0)).findViewById(R.id.filterRv);
        RecyclerView types = ((ViewGroup) fragment.filterPager.getChildAt(1)).findViewById(R.id.filterRv);
        assertEquals(Arrays.asList("Парковки", "Места, где можно оставить транспорт", "Зона катания", "Здесь можно кататься",
                "Запретная зона", "Здесь нельзя кататься и парковаться"), AppRun.texts(zones));
        assertEquals("Электросамокат", AppRun.texts(types).get(0));

        // switching scooters off hides them, on brings them back
        camera(55.7642, 37.6388, 18);
        assertTrue(tags().contains("1.SC1001"));
        // The first type row toggles scooters: one click hides both scooters and leaves the bike,
        // and a second click restores all three.
        types.getChildAt(0).performClick();
        settle();
        assertFalse(tags().contains("1.SC1001"));
        assertFalse(tags().contains("1.SC1002"));
        assertTrue(tags().contains("1.BK2001"));
        types.getChildAt(0).performClick();
        settle();
        assertTrue(tags().containsAll(Arrays.asList("1.SC1001", "1.SC1002", "1.BK2001")));
        fragment.closeFilterButton.performClick();
        settle();
        assertEquals(View.GONE, fragment.filterCard.getVisibility());

        // the expand button fans out parkings below 17.5 too, and folds them again
        camera(55.7642, 37.6388, 14);
        // At zoom 14 transports stay folded into their parkings until the expand button is
        // pressed.
        assertFalse(tags().contains("1.SC1001"));
        fragment.expandButton.performClick();
        settle();
        // Once expanded, parking 4's transports show as well as parking 1's, so the button acts on
        // more than one parking.
        assertTrue(tags().containsAll(Arrays.asList("1.SC1001", "1.SC1002", "1.BK2001", "4.SC1005", "4.BK2003")));
        settle();
        fragment.expandButton.performClick();
        settle();
        assertFalse(tags().contains("1.SC1001"));

        settle();
        fragment.giftButton.performClick();
        // There is no settle between the click and the check, so the start must already be
        // recorded when performClick returns.
        assertEquals(GiftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The open parking's transports keep their markers through a reload; one booked elsewhere before the next loses its marker. */
    @Test
    public void bookedElsewhereLeavesTheOpenParking() throws IOException {
        // users[1] gets a deep copy of users[0]'s cards, no debt and the actual agreement, so the
        // booking made with that user's phone below succeeds; deepCopy keeps the two users from
        // sharing one JsonArray.
        AppRun.freshServer(seed -> {
            JsonObject maria = seed.getAsJsonArray("users").get(1).getAsJsonObject();
            maria.add("cards", seed.getAsJsonArray("users").get(0).getAsJsonObject().get("cards").deepCopy());
            maria.addProperty("debt", 0);
            maria.addProperty("actual_agreement", true);
        });
        // launch, unlike openMap, sends no fix, so the fix is delivered and awaited here.
        launch(true);
        AppRun.device();
        AppRun.await(() -> fragment.userMarker != null);
        camera(55.7642, 37.6388, 18);
        assertTrue(tags().contains("1.SC1002"));
        // A first reload with nothing changed shows that markers survive the merge.
        reloadParkings();
        assertTrue("the transports that stay keep their markers", tags().containsAll(Arrays.asList("1.SC1001", "1.SC1002", "1.BK2001")));
        // The booking is made at the server with the other phone's token, not through the app, so
        // the app can learn of it only from the reload.
        call("+79990003344", "/api/booking/start", "serial_num", "SC1002", "tariff_id", "1");
        reloadParkings();
        // AppRun.later lets one more second of scheduled work pass before the markers are read.
        AppRun.later(1000);
        assertFalse(tags().toString(), tags().contains("1.SC1002"));
        assertTrue(tags().containsAll(Arrays.asList("1.SC1001", "1.BK2001")));
    }

    /** A rent known at the start; a parking tapped before the first fix, then follow mode through two fixes. */
    @Test
    public void rentBeforeTheFirstFixAndFollow() throws IOException {
        AppRun.freshServer();
        // The trip is started at the server before launch, so the app finds a rent already running
        // when it opens.
        call(AppRun.PHONE, "/api/trip/start", "serial_num", "SC1003", "tariff_id", "1");
        launch(true);
        // isBusy is set while no device fix has been sent yet, so the parking tap below happens
        // before the first fix.
        AppRun.await(() -> fragment.viewModel.isBusy);
        assertNull(fragment.userMarker);
        camera(55.7642, 37.6388, 14);
        map.clickMarker(marker("parking.1"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), details.getComponent().getClassName());
        // During a rent the details open with is_from_rent true, the opposite of
        // findsTransportOnTheMap.
        assertTrue(details.getBooleanExtra("is_from_rent", false));

        AppRun.device();
        AppRun.await(() -> fragment.userMarker != null);
        // After this one tap, each later fix moves the camera to the new position without another
        // tap.
        fragment.navButton.performClick();
        settle();
        fix(55.7650, 37.6400);
        assertEquals(new LatLng(55.7650, 37.6400), map.getCameraPosition().target);
        fix(55.7660, 37.6420);
        assertEquals(new LatLng(55.7660, 37.6420), map.getCameraPosition().target);
        // While following during a rent the camera stays at zoom 15, not the 17 the button gives
        // in findsTransportOnTheMap.
        assertEquals(15f, map.getCameraPosition().zoom, 0.01);
    }

    /** From the launcher (on the server there is) until the map shows the seed's parkings. */
    private void launch(boolean signedIn) {
        // Unlike openMap, this sends no fix and does not wait for the user marker; callers do that
        // when they need it.
        main = AppRun.showMap(signedIn);
        fragment = main.mapFragment;
        map = fragment.map;
    }

    /** The app loads the parkings again (as after a rent) and merges the reply. */
    private void reloadParkings() {
        // The array reference is kept to detect the reload: the wait ends when findParking(1)
        // returns a different array object, whatever its contents.
        Transport[] before = fragment.viewModel.findParking(1).getTransport();
        fragment.viewModel.loadAll();
        AppRun.await(() -> fragment.viewModel.findParking(1).getTransport() != before);
        settle();
    }

    /** The device's next fix at that place. */
    private void fix(double lat, double lng) {
        AppRun.later(3000); // the app asks for a fix every 2.5 s
        LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        // The same fix is sent on both the GPS and the network provider, so it arrives whichever
        // one the app listens to.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(lat);
            here.setLongitude(lng);
            here.setAccuracy(5);
            here.setTime(System.currentTimeMillis());
            // Wall time and elapsed realtime both come from the current clocks, so the fix has the
            // same age on either time base.
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(here);
        }
        settle();
    }

    /** What happens at the server outside the app (another device): a call as the user. */
    private static void call(String phone, String path, String... parts) throws IOException {
        // Every call made this way carries from=test, which RideTest's request helper uses to tell
        // these calls apart from the app's own.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("from", "test");
        // Parts are read as name and value pairs; with an odd count the last name is dropped.
        for (int i = 0; i + 1 < parts.length; i += 2) form.addFormDataPart(parts[i], parts[i + 1]);
        Request request = new Request.Builder().url(AppRun.server().baseUrl() + path)
                .header("Authorization", "Bearer " + AppRun.server().tokenFor(phone)).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            // The whole reply body is the failure message, so a refused call shows what the server
            // answered.
            assertTrue(body, body.contains("\"success\":true"));
        }
    }

    @Test
    public void signedOutMapOnlyShows() {
        openMap(false);
        assertEquals(View.GONE, fragment.navButton.getVisibility());
        assertEquals(View.GONE, fragment.filterButton.getVisibility());
        assertEquals(View.GONE, fragment.giftButton.getVisibility());
        // Null here means the areas path was not requested at all while signed out.
        assertNull(last("/api/areas"));
        camera(55.7642, 37.6388, 14);
        // clickMarker returns true, so the tap is consumed even though no details screen starts.
        assertTrue(map.clickMarker(marker("parking.1")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
