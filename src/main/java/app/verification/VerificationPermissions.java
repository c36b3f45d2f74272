/*
 * Holds the single-entry permission array asking for camera access.
 */
package app.verification;

import android.Manifest;

public final class VerificationPermissions {
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
}
