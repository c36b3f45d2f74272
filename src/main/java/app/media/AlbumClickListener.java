/*
 * Handles a tap on an album row. It makes that album current in the picker activity and points the
 * photo grid adapter at that album's list from the static albums map. It then refreshes the grid,
 * retitles the toolbar, and collapses the album list with animation.
 */
package app.media;

import android.view.View;

import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;

public class AlbumClickListener implements View.OnClickListener {

  public final AlbumAdapter adapter;
  public final int position;

  public AlbumClickListener(final AlbumAdapter adapter, final int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    MediaPickerActivity activity = adapter.activity;

    activity.currentAlbum = adapter.albumNames[position];
    activity.photoAdapter.items = MediaPickerActivity.albums.get(adapter.albumNames[position]);

    activity.photoAdapter.notifyDataSetChanged();

    activity.toolbar.setTitle(adapter.albumNames[position]);

    activity.albumExpandLayout.setExpanded(false, true);
  }
}
