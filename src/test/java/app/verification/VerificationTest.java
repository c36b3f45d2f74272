/*
 * Drives the verification screen end to end under Robolectric against a fresh API server. It signs
 * in, registers a fake camera app, picks a city and type from generated buttons, then supplies two
 * document photos. The photo helper answers each capture intent by writing a real JPEG to the file
 * behind its output Uri. Before the second photo's result it recreates the activity, so the upload
 * must survive recreation. Finally the server's recorded requests are searched for the multipart
 * upload and checked.
 */
package app.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import rf.poputi.AppRun;
import rf.poputi.R;
import rf.poputi.Views.Verification.VerificationActivity;
import standin.api.ApiServer;
import standin.api.RecordedRequest;

/** The courier status: city, type, two photos from the camera (the screen recreated while it is open), the upload. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Test
    public void courierSendsTwoDocumentPhotos() throws Exception {
        ApiServer server = AppRun.freshServer();
        AppRun.device();
        AppRun.signIn("+79990003344");
        // a camera app that answers ACTION_IMAGE_CAPTURE
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Both the component and an intent filter with the default category are registered so
        // ACTION_IMAGE_CAPTURE resolves in the shadow package manager.
        shadowOf(AppRun.app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppRun.app().getPackageManager()).addIntentFilterForActivity(camera, capture);

        ActivityController<VerificationActivity> screen = Robolectric.buildActivity(VerificationActivity.class,
                new Intent(AppRun.app(), VerificationActivity.class)).setup();
        VerificationActivity a = screen.get();
        // Each stage is detected by the send button's label, since the screen reuses that one
        // button for every prompt.
        until(() -> shows(a, R.string.auth_ready_message));
        a.sendButton.performClick();
        until(() -> a.citiesContainer.getVisibility() == View.VISIBLE);
        tap(a.citiesContainer, "Казань");
        until(() -> a.typesContainer.getVisibility() == View.VISIBLE);
        tap(a.typesContainer, "Курьер");
        until(() -> shows(a, R.string.verification_a));
        photo(screen, false);
        until(() -> shows(a, R.string.verification_b));
        // the system ends the screen while the camera app is in front; the photo comes back to the new one
        VerificationActivity b = photo(screen, true);
        until(() -> shows(b, R.string.auth_good_message));

        RecordedRequest sent = null;
        // The last matching POST wins; if none was recorded, sent stays null and the next line
        // throws NullPointerException.
        for (RecordedRequest r : server.requests()) if (r.path.equals("/api/verifications") && r.method.equals("POST")) sent = r;
        assertEquals("2", sent.param("type_id"));
        assertEquals("2", sent.param("city_id"));
        assertEquals(2, sent.files.size());
        assertEquals("photos[0]", sent.files.get(0).name);
        assertEquals("photos[1]", sent.files.get(1).name);
        assertTrue(sent.files.get(0).isJpeg() && sent.files.get(1).isJpeg());
        // Checked on b, the recreated instance, whose view model must end with the success
        // message.
        assertEquals(b.getString(R.string.verification_ok), b.viewModel.messages.get(b.viewModel.messages.size() - 1).getText());
        b.sendButton.performClick();
        assertTrue(b.isFinishing());
    }

    /** Taps the document button, answers the camera intent by writing a JPEG to the Uri it carries; the screen that gets it. */
    private static VerificationActivity photo(ActivityController<VerificationActivity> screen, boolean recreated) throws Exception {
        VerificationActivity a = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a user's next tap, past the debounce
        a.sendButton.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(151, capture.requestCode);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("rf.poputi.fileprovider", out.getAuthority());
        assertEquals("verification", out.getPathSegments().get(0));
        // The path mirrors the Uri the test asserted: segment "verification" under cache/images,
        // file name from the last segment.
        File file = new File(new File(a.getCacheDir(), "images/verification"), out.getLastPathSegment());
        // A 64×48 bitmap at quality 80 yields a small real JPEG, so the isJpeg checks on the
        // upload hold.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, o);
        }
        // The result is delivered to the recreated instance, and that instance is returned for
        // later checks.
        if (recreated) a = screen.recreate().get();
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return a;
    }

    /**
     * Clicks the first child whose label equals text; a non-Button child makes the cast throw, and
     * no match fails the test.
     */
    private static void tap(LinearLayout buttons, String text) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(text)) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static boolean shows(VerificationActivity a, int text) {
        // Requires visibility as well as matching text, so a hidden button with the right label is
        // not yet the stage.
        return a.sendButton.getVisibility() == View.VISIBLE && a.getString(text).equals(a.sendButton.getText().toString());
    }

    /**
     * Polls for up to 20 seconds of wall time, each round advancing the main looper 100 ms of
     * virtual time and sleeping 10 ms so background threads can deliver.
     */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The timeout message includes every recorded request, showing how far the flow
            // reached.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; requests: " + AppRun.server().requests());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // until declares no checked exceptions, so an interrupt is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
