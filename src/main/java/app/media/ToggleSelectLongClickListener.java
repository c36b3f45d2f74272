/*
 * Performs the same selection toggle as the choose button, triggered by a long press on the whole
 * tile. It checks the item's selected flag at press time.
 */
package app.media;

import android.view.View;

public class ToggleSelectLongClickListener implements View.OnLongClickListener {

  public final GalleryAdapter owner;

  public final int position;

  public final GalleryAdapter.GalleryViewHolder holder;

  public ToggleSelectLongClickListener(final GalleryAdapter owner, final int position,
                                       final GalleryAdapter.GalleryViewHolder holder) {
    this.owner = owner;
    this.position = position;
    this.holder = holder;
  }

  @Override
  public boolean onLongClick(final View v) {
    if (!owner.items.get(position).selected) {
      GalleryAdapter.selectItem(owner, holder, position);
    } else {
      GalleryAdapter.deselectItem(owner, holder, position);
    }
    // Returning true consumes the long press, so the tile's normal click, which opens the detail
    // screen, does not also fire.
    return true;
  }
}
