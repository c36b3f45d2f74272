package app.media;

import android.view.View;

import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;

public class RequestPermissionClickListener implements View.OnClickListener {

  public final GalleryAdapter owner;

  public RequestPermissionClickListener(final GalleryAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(final View v) {
    GalleryAdapter owner = this.owner;
    MediaPickerActivity activity = owner.activity;

    // When w.a.b.a returns true for the camera permissions the picture intent starts directly;
    // otherwise j.i.b.a.e is called with them and 2.
    if (w.a.b.a(
      activity,
      MediaPermissions.CAMERA_PERMISSIONS)
    ) {
      activity.dispatchTakePictureIntent();
    } else {
      j.i.b.a.e(
        activity,
        MediaPermissions.CAMERA_PERMISSIONS,
        2
      );
    }
  }
}
