/*
 * Groups runtime permission names into fixed arrays, so that a request for storage, the camera or
 * both can pass one array.
 */
package app.media;

import android.Manifest;

/**
 * Contains arrays of permissions.
 */
public final class Permissions {
  /**
   * Holds both read and write storage, so one request covers the two together.
   */
  public static final String[] STORAGE_PERMISSIONS = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  public static final String[] CAMERA_PERMISSIONS = {
          Manifest.permission.CAMERA
  };

  /**
   * The camera together with the two storage permissions.
   */
  public static final String[] CAMERA_STORAGE_PERMISSIONS = {
          Manifest.permission.CAMERA,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
}
