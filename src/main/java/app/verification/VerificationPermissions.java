package app.verification;

public final class VerificationPermissions {
    /**
     * Holds only the camera permission, in array form.
     */
    public static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
}
