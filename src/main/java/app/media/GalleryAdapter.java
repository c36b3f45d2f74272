/*
 * Fills the photo grid from a list of MediaItem. An item with a null url is the camera tile, which
 * asks for camera access. Any other item is a photo that opens the detail screen on tap and
 * toggles selection on long press or on its choose button. selectItem and deselectItem keep
 * selection state in step in three places: the item's selected and index fields, the static
 * MediaPickerActivity.selectedPhotos list, and the activity's currentPhotoCount with its count
 * badge. Views are recycled, so onBindViewHolder first resets scale, visibility and the click
 * listener before applying the item's own state.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;

import app.util.UtilsKt;

import rf.poputi.R;
import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;

public class GalleryAdapter extends RecyclerView.Adapter {

  /**
   * This field is public and can be reassigned. Listeners created at bind time read owner.items
   * when clicked, so they index into whichever list is held then.
   */
  public ArrayList<MediaItem> items;
  public MediaPickerActivity activity;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    return new GalleryAdapter.GalleryViewHolder(
      LayoutInflater.from(parent.getContext())
        .inflate(rf.poputi.R.layout.item_gallery, parent, false), null);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

    GalleryAdapter.GalleryViewHolder holder = (GalleryAdapter.GalleryViewHolder) viewHolder;

    // Stops scale animations left over from this view's previous bind before the scales are reset
    // below. A still-running animation could otherwise overwrite the reset values.
    holder.thumbnail.clearAnimation();
    holder.countView.clearAnimation();

    holder.countView.setScaleX(0f);
    holder.countView.setScaleY(0f);
    holder.countView.setVisibility(View.GONE);
    holder.thumbnail.setScaleX(1f);
    holder.thumbnail.setScaleY(1f);
    holder.itemView.setOnClickListener(null);

    // The position string is the shared-element name. OpenDetailClickListener passes the same
    // name, and the detail pager gives it to the page image at that position.
    holder.thumbnail.setTransitionName(String.valueOf(position));

    // An item without a file is the camera tile
    if (items.get(position).url == null) {
      holder.itemView.findViewById(R.id.cameraIcon).setVisibility(View.VISIBLE);
      holder.chooseButton.setVisibility(View.GONE);
      holder.thumbnail.setVisibility(View.GONE);
      holder.countView.setVisibility(View.GONE);
      holder.itemView.setOnLongClickListener(null);
      holder.itemView.setOnClickListener(new RequestPermissionClickListener(this));
    } else {
      holder.itemView.setOnClickListener(
        new OpenDetailClickListener(this, position, holder));

      holder.itemView.findViewById(R.id.cameraIcon).setVisibility(View.GONE);
      holder.chooseButton.setVisibility(View.VISIBLE);
      holder.thumbnail.setVisibility(View.VISIBLE);
      // Links the item to the badge view it is currently shown in.
      items.get(position).label = holder.countView;

      RequestManager requestManager = Glide.with(
        holder.itemView.getContext()
      );

      File file = new File(items.get(position).url);
      RequestBuilder<Drawable> requestBuilder = requestManager.load(file);

      requestBuilder
        .centerInside()
        .into(holder.thumbnail);


      holder.itemView.setOnLongClickListener(
        new ToggleSelectLongClickListener(this, position, holder));

      holder.chooseButton.setOnClickListener(
        new ToggleSelectClickListener(this, position, holder));

      // A selected item shows its stored index, not currentPhotoCount. So the third photo picked
      // still reads 3 when scrolled back into view.
      if (items.get(position).selected) {
        holder.countView.setVisibility(View.VISIBLE);
        holder.countView.setScaleX(1f);
        holder.countView.setScaleY(1f);
        holder.countView.setText(String.valueOf(items.get(position).index));

        // Scaling the thumbnail to 0.8 marks it as selected. The reset to 1 above undoes this when
        // the view is reused for an unselected item.
        holder.thumbnail
          .animate()
          .scaleX(0.8f)
          .scaleY(0.8f)
          .setDuration(200)
          .start();
      }
    }
  }

  public GalleryAdapter(final ArrayList<MediaItem> items, final MediaPickerActivity activity) {
    this.activity = activity;
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }


  /**
   * If currentPhotoCount already equals maxPhotos, only a toast is shown, built from the two limit
   * strings around maxPhotos, and nothing changes. Otherwise the item is appended to
   * selectedPhotos, the count goes up, and the new count becomes the item's index. For example,
   * with two photos already picked, the new one gets index 3 and both badges read 3.
   */
  public static void selectItem(final GalleryAdapter owner,
                                final GalleryAdapter.GalleryViewHolder holder,
                                final int position) {
    MediaPickerActivity activity = owner.activity;
    if (activity.currentPhotoCount == activity.maxPhotos) {
      UtilsKt.showShortToast(holder.itemView.getResources().getString(R.string.limit) +
        owner.activity.maxPhotos +
        holder.itemView.getResources().getString(R.string.limit_1));
      return;
    }

    holder.countView.setVisibility(View.VISIBLE);
    MediaPickerActivity.selectedPhotos.add(owner.items.get(position));
    activity.currentPhotoCount += 1;
    holder.countView.setText(String.valueOf(activity.currentPhotoCount));

    // No duration is set for this badge animation, so it uses the animator's default, while the
    // thumbnail takes 200 ms.
    holder.countView
      .animate()
      .scaleX(1f)
      .scaleY(1f)

      .start();


    holder.thumbnail
      .animate()
      .scaleX(0.8f)
      .scaleY(0.8f)
      .setDuration(200)
      .start();

    owner.items.get(position).selected = true;
    owner.items.get(position).index =
      activity.currentPhotoCount;

    // The index was just set to the incremented count, so the activity badge shows that count
    // unless it came out as zero.
    if (owner.items.get(position).index != 0) {
      activity.countView.setVisibility(View.VISIBLE);
      activity.countView.setText(String.valueOf(activity.currentPhotoCount));
    } else {
      activity.countView.setVisibility(View.GONE);
      activity.countView.setText(null);
    }
  }

  /**
   * Reverses selectItem. It decrements the count and removes the item from selectedPhotos through
   * removePhoto, using the item's position in that list. It clears the item's index and selected
   * flag, shrinks the badge to scale 0 over 200 ms, and restores the thumbnail to full size. The
   * activity badge then shows the new count, or is hidden and cleared at 0. For example,
   * deselecting the only pick goes from 1 to 0 and hides it.
   */
  public static void deselectItem(final GalleryAdapter owner,
                                  final GalleryAdapter.GalleryViewHolder holder,
                                  final int position) {
    MediaPickerActivity activity = owner.activity;

    activity.currentPhotoCount -= 1;
    MediaPickerActivity.removePhoto(MediaPickerActivity.selectedPhotos.indexOf(owner.items.get(position)));
    owner.items.get(position).index = 0;

    holder.countView.setText("");

    // There is no start call here. ViewPropertyAnimator starts pending animations by itself on the
    // next frame.
    holder.thumbnail
      .animate()
      .scaleX(1f)
      .scaleY(1f);

    holder.countView
      .animate()
      .scaleX(0f)
      .scaleY(0f)
      .setDuration(200)
      .start();

    owner.items.get(position).selected = false;

    if (activity.currentPhotoCount != 0) {
      activity.countView.setVisibility(View.VISIBLE);
      activity.countView.setText(String.valueOf(activity.currentPhotoCount));
    } else {
      activity.countView.setVisibility(View.GONE);
      activity.countView.setText(null);
    }
  }

  /**
   * Holds the three views that each bind touches. The listener argument is not kept.
   */
  public static class GalleryViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;
    public ImageButton chooseButton;
    public TextView countView;

    public GalleryViewHolder(final View view,
                             final RequestPermissionClickListener listener) {
      super(view);

      chooseButton = view.findViewById(R.id.chooseBtn);
      thumbnail = view.findViewById(R.id.photoMiniImage);
      countView = view.findViewById(R.id.countTv);
    }
  }
}
