/*
 * Checks the point picker: the map shows the user and parkings at street zoom, swaps them for city
 * markers when zoomed far out, and fills the street once the camera stops at a point. Continue
 * finishes with RESULT_OK, returning that exact point and the street text shown.
 */
package rf.poputi.Views.Support.GalroTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rf.poputi.AppRun;
import rf.poputi.R;
import standin.api.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GalroTixActivityTest {

    /**
     * Only visible markers count; String.valueOf turns a missing tag into null text rather than
     * failing.
     */
    private static List<String> tags(GalroTixActivity screen) {
        List<String> out = new ArrayList<>();
        for (Marker m : screen.map.getMarkers()) if (m.isVisible()) out.add(String.valueOf(m.getTag()));
        return out;
    }

    /**
     * True when any recorded request used the path, whatever its method.
     */
    private static boolean asked(String path) {
        for (RecordedRequest r : AppRun.server().requests()) if (r.path.equals(path)) return true;
        return false;
    }

    @Test
    public void pickedPointComesBack() {
        AppRun.freshServer();
        AppRun.device();
        GalroTixActivity screen = AppRun.start(GalroTixActivity.class, new Intent(AppRun.app(), GalroTixActivity.class));
        AppRun.await(() -> screen.map != null && asked("/api/parkings"));
        AppRun.device(); // the next fix, now that the map is there
        AppRun.await(() -> tags(screen).contains("me") && tags(screen).contains("parking.1"));
        // With the user and parkings shown, the camera is left at zoom 13.1.
        assertEquals(13.1f, screen.map.getCameraPosition().zoom, 0.01);

        // At zoom 6 the cities are requested and city markers replace the parking markers.
        screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.75, 37.62), 6));
        AppRun.await(() -> tags(screen).contains("city"));
        assertTrue(asked("/api/cities"));
        assertFalse(tags(screen).contains("parking.1"));

        LatLng picked = new LatLng(55.7512, 37.6215);
        screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(picked, 16));
        AppRun.await(() -> !tags(screen).contains("city"));
        // The street field first shows the coordinates; the wait ends once the address takes their
        // place.
        AppRun.await(() -> !screen.streetText.getText().toString().startsWith("55.7512"));
        String street = screen.streetText.getText().toString();
        assertFalse(street.isEmpty());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.continueBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The returned point is the camera target itself, unrounded.
        assertEquals(picked, result.getParcelableExtra("latlng"));
        assertEquals(street, result.getStringExtra("street"));
    }
}
