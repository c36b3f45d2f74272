package app.media;

import android.view.View;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;

public class RequestPermissionClickListener implements View.OnClickListener {

  public final GalleryAdapter owner;

  public RequestPermissionClickListener(final GalleryAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(final View v) {
    MediaPickerActivity activity = owner.activity;

    // When hasSelfPermissions returns true for the camera permissions the picture intent starts
    // directly; otherwise requestPermissions is called with them and 2.
    if (PermissionUtils.hasSelfPermissions(
      activity,
      Permissions.CAMERA_PERMISSIONS)
    ) {
      activity.dispatchTakePictureIntent();
    } else {
      ActivityCompat.requestPermissions(
        activity,
        Permissions.CAMERA_PERMISSIONS,
        2
      );
    }
  }
}
