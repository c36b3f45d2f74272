/*
 * Tests the end-of-rent instruction screen against a fresh server with a signed-in user and the
 * device state from AppRun.device. Setup points the public folders into external storage, empties
 * FileProvider's static root cache and registers an activity that answers ACTION_IMAGE_CAPTURE, so
 * the screen can find a camera. Values in the "settings" preferences (SEVEN_TRIPS, SAVE_PHOTOS,
 * SHOW_HINTS) decide whether the "don't show again" box and the pages appear. One test walks the
 * camera permission, the capture intent, a written JPEG and the server's refusal of /api/trip/end;
 * the other covers the hints-off path and a model with no instructions.
 */
package rf.poputi.Views.Instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;

import com.google.android.libraries.maps.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rf.poputi.AppRun;
import rf.poputi.R;
import standin.api.RecordedRequest;

/** The end-of-rent instructions: the camera permission, the "don't show again" box, hints off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstructionsActivityTest {

    @Before
    public void device() {
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        AppRun.device();
        // storage as on a device: the public folders lie in the external storage, and the data folder stays one (each
        // run has its own, so FileProvider's cached roots would point at the last run's)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // An implicit startActivity only matches filters that carry CATEGORY_DEFAULT, so both the
        // activity and a filter with that category are registered for the capture action.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** After seven trips the box shows; the photo needs the camera; a refused end keeps the screen with the server's reason. */
    @Test
    public void photoAsksForTheCameraKeepsTheChoiceAndShowsARefusal() throws Exception {
        // 7 trips is the count at which the box shows; the second test, with 6, finds it
        // invisible. commit writes synchronously, so the values are stored before the activity
        // reads them.
        prefs().edit().putInt("SEVEN_TRIPS", 7).putBoolean("SAVE_PHOTOS", false).commit();
        // The camera starts out refused, so the photo step must ask for it.
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.CAMERA);
        // This putExtra replaces the transport id 1 set by ending(), and the server answers the
        // end of this trip with the refusal the test waits for below.
        InstructionsActivity screen = AppRun.start(InstructionsActivity.class, ending(2).putExtra("latest_known_transport", 999L));
        CheckBox noMore = screen.findViewById(R.id.noMoreCheck);
        assertEquals(View.VISIBLE, noMore.getVisibility());
        noMore.performClick();
        Button next = screen.findViewById(R.id.continueBtn);
        // The first press moves from the instructions to the photo step, which relabels the button
        // with take_photo.
        tap(next);
        assertEquals(AppRun.app().getString(R.string.take_photo), next.getText().toString());
        tap(next);
        // With CAMERA denied, the second press records a permission request. The only started
        // activity is then the system's permission screen, not a camera.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals("the system's permission dialog, no camera yet", PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        // The result callback is called by hand with the recorded request code and the granted
        // result, as the system would after the user allows.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://rf.poputi.fileprovider/rent/transport_photo.jpg", target.toString());
        // ImageIO writes an 800 by 600 black JPEG to the file the uri points at, as a camera app
        // would before returning RESULT_OK.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(AppRun.app().getCacheDir(), "images/rent/transport_photo.jpg"));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // The box ticked earlier is saved as SHOW_HINTS = false once the photo is taken.
        assertFalse("don't show again", prefs().getBoolean("SHOW_HINTS", true));

        // Polls for up to 15 s of real time, idling the main looper 50 ms and sleeping 10 ms per
        // round so the network reply can arrive on its own thread.
        long end = System.currentTimeMillis() + 15000;
        while (!refusalShown() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("the server's reason", refusalShown());
        // The first request to /api/trip/end; get() throws if the end was never sent.
        RecordedRequest sent = AppRun.server().requests().stream().filter(r -> r.path.equals("/api/trip/end")).findFirst().get();
        assertTrue(sent.file("photo").isJpeg());
        assertFalse(screen.isFinishing());
        // The refused end sets no result, so the result code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** Before seven trips no box, and a page shows its texts; with hints off the end goes straight to the camera, and a cancelled photo leaves; an unknown model shows no pages. */
    @Test
    public void hintsOffGoesStraightToTheCamera() {
        // 6 trips is one short of the 7 that shows the box.
        prefs().edit().putInt("SEVEN_TRIPS", 6).commit();
        InstructionsActivity hints = AppRun.start(InstructionsActivity.class, ending(1));
        assertEquals(View.INVISIBLE, hints.findViewById(R.id.noMoreCheck).getVisibility());
        // With hints on, no camera is started at creation; the pages come first.
        assertNull(shadowOf(hints).getNextStartedActivityForResult());
        View page = ((android.view.ViewGroup) hints.findViewById(R.id.instructionPager)).getChildAt(0);
        // The secondaryText view's bottom must lie within the page's height, meaning the text is
        // laid out inside the page rather than cut off.
        assertTrue("the page's title and text show", page.findViewById(R.id.secondaryText).getBottom() <= page.getHeight());

        prefs().edit().putBoolean("SHOW_HINTS", false).commit();
        // The same model with SHOW_HINTS false opens a layout without a pager and starts the
        // camera at once.
        InstructionsActivity direct = AppRun.start(InstructionsActivity.class, ending(1));
        assertNull("no pages", direct.findViewById(R.id.instructionPager));
        Intent camera = shadowOf(direct).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture finishes the screen.
        shadowOf(direct).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(direct.isFinishing());

        // a model the app has no instructions for: the screen opens with no pages
        InstructionsActivity none = AppRun.start(InstructionsActivity.class, new Intent(AppRun.app(), InstructionsActivity.class).putExtra("model_type", 9));
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) none.findViewById(R.id.instructionPager)).getAdapter().getCount());
        assertFalse(none.isFinishing());
    }

    /**
     * Looks through every dialog shown so far, keeping only those still showing whose decor-view
     * texts, as collected by AppRun.texts, contain the server's refusal text.
     */
    private static boolean refusalShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("Поездка не найдена"));
    }

    /**
     * The end-of-rent start: ending_tutorial set, the model choosing the instructions, a fixed
     * last location and transport 1.
     */
    private static Intent ending(int model) {
        return new Intent(AppRun.app(), InstructionsActivity.class).putExtra("ending_tutorial", true).putExtra("model_type", model)
                .putExtra("latest_known_location", new LatLng(55.764, 37.638)).putExtra("latest_known_transport", 1L);
    }

    private static SharedPreferences prefs() {
        return AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Idling 700 ms first lets earlier posted or delayed main-thread work finish before the click,
     * and 300 ms after lets the work the click posts run.
     */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
