// Stand-in for camera-view's CameraView (a device): a plain dark surface; once bound to a lifecycle it takes pictures through the ImageCapture stand-in and keeps a torch switch.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.ImageCapture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

public class CameraView extends FrameLayout {
    private ImageCapture imageCapture;
    private boolean torchOn;

    public CameraView(Context context) { this(context, null); }
    /**
     * Shows a fixed dark fill here, where camera-view's CameraView shows the camera preview.
     */
    public CameraView(Context context, AttributeSet attrs) { super(context, attrs); setBackgroundColor(0xff202020); }

    /** The camera opens for the owner's lifetime and closes when it is destroyed. */
    public void bindToLifecycle(LifecycleOwner owner) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        imageCapture = new ImageCapture.Builder().build();
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) { imageCapture = null; torchOn = false; }
        });
    }

    public boolean isTorchOn() { return torchOn; }

    /** Without a bound camera there is no torch to switch. */
    public void enableTorch(boolean torch) { if (imageCapture != null) torchOn = torch; }

    /** Without a bound camera the request is ignored. */
    public void takePicture(ImageCapture.OutputFileOptions outputFileOptions, Executor executor, ImageCapture.OnImageSavedCallback callback) {
        if (imageCapture != null) imageCapture.takePicture(outputFileOptions, executor, callback);
    }
}
