/*
 * Starts CameraActivity with a photo_path extra that points into the cache directory and checks
 * CameraView's torch state after each of two flash button clicks. It then taps the shutter through
 * the window's touch dispatch and checks that a decodable image now exists at that path.
 */
package rf.poputi.Views.Camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.view.CameraView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rf.poputi.AppRun;
import rf.poputi.R;

/** The camera screen: its preview, the torch button and the shutter writing the photo where the caller asked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Test
    public void torchAndShutterWriteThePhotoToItsPath() throws Exception {
        // The camera permission is granted before the activity starts.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        File photo = new File(AppRun.app().getCacheDir(), "images/rent/trip.jpg");
        // The activity is given a path whose parent directory the test has already made.
        photo.getParentFile().mkdirs();
        CameraActivity camera = AppRun.start(CameraActivity.class,
                new Intent(AppRun.app(), CameraActivity.class).putExtra("photo_path", photo.getAbsolutePath()));
        // One second lets the preview set up before the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraView preview = camera.findViewById(R.id.view_camera);

        camera.findViewById(R.id.flashBtn).performClick();
        assertTrue(preview.isTorchOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.findViewById(R.id.flashBtn).performClick();
        assertFalse(preview.isTorchOn());

        // A finger on the shutter: down and up at its middle, sent into the window.
        View shot = camera.findViewById(R.id.shotBtn);
        int[] at = new int[2];
        // Window position plus half the size gives the button's centre in window coordinates,
        // which the decor view hit-tests down to the button as it would for a real finger.
        shot.getLocationInWindow(at);
        float x = at[0] + shot.getWidth() / 2f, y = at[1] + shot.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = camera.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the capture's main-thread work, so the file check below sees the written
        // photo.
        AppRun.idle();
        assertTrue(photo.exists());
        try (FileInputStream in = new FileInputStream(photo)) {
            // decodeStream returns null unless the file holds a valid image.
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
