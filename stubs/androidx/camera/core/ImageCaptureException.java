// Stand-in for CameraX's ImageCaptureException: why a picture was not saved.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * Takes no error code, unlike CameraX's exception, which reports one through
     * getImageCaptureError.
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
