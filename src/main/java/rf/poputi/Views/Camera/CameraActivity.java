/*
 * Shows a full-screen camera preview that saves a photo to the file path passed in the launching
 * intent's photo_path extra. When the camera permission is already granted, the CameraView is
 * bound to this activity's lifecycle. The flash, shot and close buttons all act on that one view.
 * The shot button shrinks while pressed and takes the picture on click, writing straight to the
 * file and reporting save errors as a long toast.
 */
package rf.poputi.Views.Camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.view.CameraView;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.concurrent.Executor;

import rf.poputi.R;

import app.ui.DebouncedClickListener;
import app.util.UtilsKt;

public class CameraActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate and setContentView so the window draws under a translucent
        // status bar for the full-screen preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        final CameraView cameraView = findViewById(R.id.view_camera);

        // The permission is only checked here, never requested. Without it, the camera is never
        // bound.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            final ImageCapture.Builder imageCaptureBuilder = new ImageCapture.Builder();
            imageCaptureBuilder
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);

            imageCaptureBuilder.setTargetRotation(getWindowManager().getDefaultDisplay().getRotation());

            // Portrait-shaped size, width 768 and height 1366.
            final Size resolution = new Size(768, 1366);
            imageCaptureBuilder.setTargetResolution(resolution);

            imageCaptureBuilder.build();

            // Binding ties opening and closing the camera to this activity's lifecycle, which is
            // why onDestroy needs no manual release.
            cameraView.bindToLifecycle(this);
        }

        // Toggle the torch
        findViewById(R.id.flashBtn).setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                // No bound camera counts as off. The tap requests the opposite state.
                final boolean isFlashActive = cameraView.isTorchOn();
                final boolean enableTorch = !isFlashActive;

                cameraView.enableTorch(enableTorch);
            }
        });

        findViewById(R.id.shotBtn).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // On press the button shrinks to 80% over 250 ms. On release the running shrink is
                // cancelled before it grows back to full size. The touch is not consumed, so the
                // view's own handling turns a tap into the click that takes the photo.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleY(0.8f).setDuration(250).start();
                        v.animate().scaleX(0.8f).setDuration(250).start();
                        return false;
                    case MotionEvent.ACTION_UP:
                        v.animate().cancel();
                        v.animate().scaleX(1.0f).setDuration(250).start();
                        v.animate().scaleY(1.0f).setDuration(250).start();
                        return false;
                    default:
                        return false;
                }
            }
        });

        findViewById(R.id.shotBtn).setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                // The launching intent must supply photo_path. getStringExtra returns null when it
                // is missing, and new File(null) throws NullPointerException.
                final String photoPath = getIntent().getStringExtra("photo_path");
                final File file = new File(photoPath);

                final ImageCapture.OutputFileOptions photoSettings = new ImageCapture.OutputFileOptions.Builder(
                        file).build();

                // Callbacks run on the main thread, so the error toast is shown from the UI
                // thread.
                final Executor executor = ContextCompat.getMainExecutor(CameraActivity.this);

                final ImageCapture.OnImageSavedCallback callback = new ImageCapture.OnImageSavedCallback()
                {
                    // A successful save leaves the screen open and sets no result; the photo
                    // exists only as the file at photo_path.
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults)
                    {
                    }

                    @Override
                    public void onError(ImageCaptureException error)
                    {
                        // The fixed Russian message is followed by the exception's message, so the
                        // user can pass the exact cause on to support.
                        UtilsKt.showLongToast(new StringBuilder("Произошла ошибка во время сохранения фото. Пожалуйста, свяжитесь с тех. поддержкой. ")
                                .append(error.getMessage())
                                .toString());
                    }
                };

                // Without a bound camera, the tap is ignored.
                cameraView.takePicture(photoSettings, executor, callback);
            }
        });

        // Finishing here sets no result, so the caller cannot tell closing apart from a finished
        // shot by result code.
        findViewById(R.id.closeBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Only delegates to the superclass. The lifecycle-bound camera is closed without help from
        // here.
        super.onDestroy();
    }
}
