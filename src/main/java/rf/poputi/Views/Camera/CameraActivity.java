package rf.poputi.Views.Camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.camera.view.CameraView;
import androidx.camera.view.CameraXModule;

import com.google.common.util.concurrent.ListenableFuture;

import j.b.c.AppCompatActivity;
import j.d.b.b2;
import j.d.b.e1;
import j.d.b.v1;
import j.d.b.y2.a2.e.g;
import j.d.b.y2.l0;
import j.d.b.y2.s0;
import j.d.b.y2.x0;
import j.d.d.p_2;

import java.io.File;
import java.util.concurrent.Executor;

import rf.poputi.R;

import app.ui.DebouncedClickListener;
import helpers.common.text.util.CommonUtils;
import app.util.UtilsKt;

public class CameraActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate and setContentView so the flag is in place before the window
        // content is built.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        final CameraView cameraView = findViewById(R.id.view_camera);

        // Camera setup runs only if permission is already granted, and nothing here requests it.
        // Without it the buttons are still wired, but no camera is bound.
        if (j.i.c.a.a(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            final v1.e imageCaptureBuilder = new v1.e();
            imageCaptureBuilder.a
                    .D(s0.t, l0.c.OPTIONAL, 1);

            // Target rotation is taken from the display rotation once, at setup.
            imageCaptureBuilder.h(cameraView.getDisplay().getRotation());

            // Portrait-shaped size, width 768 and height 1366, passed as OPTIONAL like the setting
            // above.
            final Size resolution = new Size(768, 1366);
            imageCaptureBuilder.a.D(x0.d, l0.c.OPTIONAL, resolution);

            imageCaptureBuilder.e();

            cameraView.d.a(this);
        }

        // Toggle the torch
        findViewById(R.id.flashBtn).setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                final CameraXModule module = cameraView.d;

                final e1 camera = module.i;

                // Torch counts as active only when the value equals 1; no camera counts as off.
                // The tap requests the opposite state.
                final boolean isFlashActive = camera != null && ((Integer) camera.h().c().d()).intValue() == 1;
                final boolean enableTorch = !isFlashActive;

                // With no bound camera, for example when permission was denied, the tap does
                // nothing.
                if (camera != null)
                {
                    final ListenableFuture future = camera.c().e(enableTorch);
                    final p_2 callback = new p_2(module);

                    final Executor executor = j.b.a.e();

                    future.addListener(new g.d<>(future, callback), executor);
                }
            }
        });

        findViewById(R.id.shotBtn).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // On press the button shrinks to 80% over 250 ms. On release the running shrink is
                // cancelled before it grows back to full size.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleY(0.8f).setDuration(250).start();
                        v.animate().scaleX(0.8f).setDuration(250).start();
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.animate().cancel();
                        v.animate().scaleX(1.0f).setDuration(250).start();
                        v.animate().scaleY(1.0f).setDuration(250).start();
                        return true;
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
                // The caller must pass the target path in "photo_path". A missing extra makes new
                // File throw NullPointerException.
                final String photoPath = getIntent().getStringExtra("photo_path");
                final File file = new File(photoPath);

                final v1.n_2 photoSettings = new v1.n_2(
                        file, null, null, null, null, null);

                final Executor executor = j.i.c.a.d(CameraActivity.this);

                // Only the error path is handled here. The user sees a fixed support message
                // followed by the error's own message.
                final v1.m_2 callback = new v1.m_2()
                {
                    @Override
                    public void a(b2 error)
                    {
                        UtilsKt.showLongToast(CommonUtils.builderOf("Произошла ошибка во время сохранения фото. Пожалуйста, свяжитесь с тех. поддержкой. ")
                                .append(error.getMessage())
                                .toString());
                    }
                };

                final CameraXModule module = cameraView.d;

                // If module.j_3 is null, the tap is ignored.
                if (module.j_3 != null)
                {
                    // Taking a picture in VIDEO mode throws instead of being ignored.
                    if (module.e == CameraView.c.VIDEO)
                    {
                        throw new IllegalStateException("Can not take picture under VIDEO capture mode.");
                    }

                    // Metadata flag depends on the lens facing of the module
                    final v1.k_2 metadata = photoSettings.b;
                    final Integer lensFacing = module.p;
                    // Metadata flag is true only when lens facing equals 0; a null lens facing
                    // gives false.
                    metadata.a = lensFacing != null && lensFacing.intValue() == 0;

                    module.j_3.A(photoSettings, executor, callback);
                }
            }
        });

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
        super.onDestroy();
    }
}
