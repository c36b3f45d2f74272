package rf.poputi.Views.Camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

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
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        File photo = new File(AppRun.app().getCacheDir(), "images/rent/trip.jpg");
        photo.getParentFile().mkdirs();
        CameraActivity camera = AppRun.start(CameraActivity.class,
                new Intent(AppRun.app(), CameraActivity.class).putExtra("photo_path", photo.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CameraView preview = camera.findViewById(R.id.view_camera);

        camera.findViewById(R.id.flashBtn).performClick();
        assertTrue(preview.isTorchOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.findViewById(R.id.flashBtn).performClick();
        assertFalse(preview.isTorchOn());

        camera.findViewById(R.id.shotBtn).performClick();
        AppRun.idle();
        assertTrue(photo.exists());
        try (FileInputStream in = new FileInputStream(photo)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
