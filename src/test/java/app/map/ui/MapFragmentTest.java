package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.Polygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rf.poputi.AppRun;
import rf.poputi.R;
import rf.poputi.Views.Gift.GiftActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.Parking.ParkingActivity;
import standin.api.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private MainActivity main;
    private MapFragment fragment;
    private GoogleMap map;

    /** From the launcher until the map shows the seed's parkings and the device's fix. */
    private void openMap(boolean signedIn) {
        main = AppRun.openMap(signedIn);
        fragment = main.mapFragment;
        map = fragment.map;
        AppRun.device(); // the device's next fix arrives
        AppRun.await(() -> fragment.userMarker != null);
    }

    private void camera(double lat, double lng, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        settle();
    }

    private int color(int id) {
        return ContextCompat.getColor(main, id);
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private List<String> tags() {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (m.isVisible() && m.getTag() != null) out.add(m.getTag().toString());
        return out;
    }

    private Marker marker(String tag) {
        for (Marker m : map.getMarkers()) if (tag.equals(m.getTag())) return m;
        throw new AssertionError("no marker " + tag + " in " + tags());
    }

    private RecordedRequest last(String path) {
        List<RecordedRequest> found = AppRun.requests(null, path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    @Test
    public void findsTransportOnTheMap() {
        openMap(true);
        // the seed's areas: allowed, banned, slow
        assertEquals(Arrays.asList(color(R.color.colorMapZoneBackground), color(R.color.colorAccentAlpha), color(R.color.colorMapZoneSlowBackground)),
                map.getPolygons().stream().map(Polygon::getFillColor).collect(Collectors.toList()));
        assertTrue(tags().containsAll(Arrays.asList("me", "parking.1", "parking.2", "parking.3", "parking.4", "parking.5")));

        camera(55.70, 37.50, 12);
        fragment.navButton.performClick();
        settle();
        assertEquals(fragment.userMarker.getPosition(), map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);

        // zoomed out: the cities, a tap zooms to 12 on the city and the parkings come back
        camera(55.75, 37.62, 6);
        AppRun.await(() -> tags().contains("city"));
        assertNotNull(last("/api/cities"));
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
        assertTrue(tags().containsAll(Arrays.asList("1.SC1001", "1.SC1002", "1.BK2001")));
        Marker scooter = marker("1.SC1001");
        map.clickMarker(scooter);
        AppRun.await(() -> !map.getPolylines().isEmpty());
        settle();
        AppRun.await(() -> AppRun.card(fragment) != null);
        assertEquals("SC1001", AppRun.card(fragment).getSerial_num());
        RecordedRequest route = last("/maps/api/directions/json");
        assertEquals("55.764,37.638", route.param("origin"));
        assertEquals("55.76413,37.638591", route.param("destination"));
        assertEquals("walking", route.param("mode"));
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(fragment.userMarker.getPosition().latitude, line.get(0).latitude, 1e-5);
        assertEquals(scooter.getPosition(), line.get(line.size() - 1));
        assertEquals(View.VISIBLE, fragment.distanceLayout.getVisibility());
        assertEquals("51 м", fragment.walkDistanceText.getText().toString());
        assertEquals("37 сек", fragment.walkTimeText.getText().toString());
        assertTrue("the card lies above the map's buttons", main.findViewById(R.id.first_fragment_container).getZ() > fragment.navButton.getZ());

        // a parking tap opens its details with the map's filter
        camera(55.7642, 37.6388, 14);
        map.clickMarker(marker("parking.1"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1L, details.getLongExtra("parking_transport", 0));
        assertEquals(3, details.getParcelableArrayListExtra("filter_current").size());
        assertFalse(details.getBooleanExtra("is_from_rent", true));
    }

    @Test
    public void filtersExpandAndGift() {
        openMap(true);
        settle();
        fragment.filterButton.performClick();
        settle();
        assertEquals(View.VISIBLE, fragment.filterCard.getVisibility());
        assertEquals(2, fragment.tabLayout.getTabCount());
        assertEquals("Зоны", fragment.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Транспорт", fragment.tabLayout.getTabAt(1).getText().toString());
        RecyclerView zones = ((ViewGroup) fragment.filterPager.getChildAt(0)).findViewById(R.id.filterRv);
        RecyclerView types = ((ViewGroup) fragment.filterPager.getChildAt(1)).findViewById(R.id.filterRv);
        assertEquals(Arrays.asList("Парковки", "Места, где можно оставить транспорт", "Зона катания", "Здесь можно кататься",
                "Запретная зона", "Здесь нельзя кататься и парковаться"), AppRun.texts(zones));
        assertEquals("Электросамокат", AppRun.texts(types).get(0));

        // switching scooters off hides them, on brings them back
        camera(55.7642, 37.6388, 18);
        assertTrue(tags().contains("1.SC1001"));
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
        assertFalse(tags().contains("1.SC1001"));
        fragment.expandButton.performClick();
        settle();
        assertTrue(tags().containsAll(Arrays.asList("1.SC1001", "1.SC1002", "1.BK2001", "4.SC1005", "4.BK2003")));
        settle();
        fragment.expandButton.performClick();
        settle();
        assertFalse(tags().contains("1.SC1001"));

        settle();
        fragment.giftButton.performClick();
        assertEquals(GiftActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutMapOnlyShows() {
        openMap(false);
        assertEquals(View.GONE, fragment.navButton.getVisibility());
        assertEquals(View.GONE, fragment.filterButton.getVisibility());
        assertEquals(View.GONE, fragment.giftButton.getVisibility());
        assertNull(last("/api/areas"));
        camera(55.7642, 37.6388, 14);
        assertTrue(map.clickMarker(marker("parking.1")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
