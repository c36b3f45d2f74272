// Stand-in for CameraX's ImageCapture (a device): a picture it takes is a plain grey JPEG of the target size, written where the app asks.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    private static final Size DEFAULT_SIZE = new Size(480, 640);
    private final Size targetResolution;

    private ImageCapture(Builder builder) {
        this.targetResolution = builder.targetResolution;
    }

    /** Writes the picture now; the callback is called through the executor. */
    public void takePicture(OutputFileOptions options, Executor executor, final OnImageSavedCallback callback) {
        final File file = options.file;
        Size size = targetResolution != null ? targetResolution : DEFAULT_SIZE;
        // Unlike CameraX, which captures a camera frame and saves it off the calling thread, this
        // stub draws a dark grey bitmap and writes it on the calling thread.
        Bitmap picture = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        IOException failure = null;
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            failure = e;
        } finally {
            picture.recycle();
        }
        final IOException error = failure;
        executor.execute(() -> {
            if (error == null) {
                callback.onImageSaved(new OutputFileResults());
            } else {
                callback.onError(new ImageCaptureException("Failed to write image to " + file, error));
            }
        });
    }

    public static final class Builder {
        private Size targetResolution;

        /**
         * The capture mode and rotation are ignored here, while CameraX applies them to the
         * picture.
         */
        public Builder setCaptureMode(int captureMode) { return this; }
        public Builder setTargetRotation(int rotation) { return this; }
        public Builder setTargetResolution(Size resolution) { this.targetResolution = resolution; return this; }
        public ImageCapture build() { return new ImageCapture(this); }
    }

    public static final class OutputFileOptions {
        final File file;

        private OutputFileOptions(File file) { this.file = file; }

        public static final class Builder {
            private final File file;

            public Builder(File file) { this.file = file; }
            public OutputFileOptions build() { return new OutputFileOptions(file); }
        }
    }

    public static final class OutputFileResults {
        OutputFileResults() { }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
