/*
 * Opens the detail screen for a photo tile. It passes the tile position, the current album name,
 * the current selection count and the maximum as extras. A shared-element animation runs from the
 * tile's thumbnail. The activity is started for a result, which comes back to the picker under
 * request code 7.
 */
package app.media;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import rf.poputi.Views.MediaPickerDialog.MediaDetailActivity;

public class OpenDetailClickListener implements View.OnClickListener {

  public final GalleryAdapter owner;

  public final int position;

  public final GalleryAdapter.GalleryViewHolder holder;

  public OpenDetailClickListener(final GalleryAdapter owner, final int position,
                                 final GalleryAdapter.GalleryViewHolder holder) {
    this.owner = owner;
    this.position = position;
    this.holder = holder;
  }

  @Override
  public void onClick(final View v) {

    Intent intent = new Intent(
      owner.activity,
      MediaDetailActivity.class);

    intent.putExtra("cur_photo", position);
    intent.putExtra("photo_array", owner.activity.currentAlbum);
    intent.putExtra("cur_photos", owner.activity.currentPhotoCount);
    intent.putExtra("max_photos", owner.activity.maxPhotos);

    // The thumbnail's transition name is its grid position, the same name the detail pager gives
    // that page's image, and this is how the two are paired.
    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
      owner.activity,
      holder.thumbnail,
      holder.thumbnail.getTransitionName());

    owner.activity.startActivityForResult(
      intent, 7, options.toBundle());
  }
}
