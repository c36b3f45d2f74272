/*
 * Toggles selection of one grid photo when its choose button is tapped. It checks the item's
 * selected flag at click time and calls GalleryAdapter.selectItem or deselectItem, using the
 * position and holder captured at bind.
 */
package app.media;

import android.view.View;

public class ToggleSelectClickListener implements View.OnClickListener {

  public final GalleryAdapter owner;

  public final int position;

  public final GalleryAdapter.GalleryViewHolder holder;

  public ToggleSelectClickListener(final GalleryAdapter owner, final int position,
                                   final GalleryAdapter.GalleryViewHolder holder) {
    this.owner = owner;
    this.position = position;
    this.holder = holder;
  }

  @Override
  public void onClick(final View v) {
    if (!owner.items.get(position).selected) {
      GalleryAdapter.selectItem(owner, holder, position);
    } else {
      GalleryAdapter.deselectItem(owner, holder, position);
    }
  }
}
