/*
 * Shows one row per album name, with a thumbnail taken from the album's first item that has a
 * file, the album name, and its item count. All three come from the static
 * MediaPickerActivity.albums map, keyed by that name. Each bound row gets an AlbumClickListener
 * holding this adapter and the row position. When the row is tapped, the listener reads albumNames
 * and activity back from here.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import rf.poputi.R;
import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;

public class AlbumAdapter extends RecyclerView.Adapter {

  /**
   * The array order sets the row order. Each entry must be a key of MediaPickerActivity.albums,
   * because binding uses the list looked up for it directly.
   */
  public String[] albumNames;

  public MediaPickerActivity activity;

  public AlbumAdapter(String[] albumNames, MediaPickerActivity activity) {
    super();
    this.activity = activity;
    this.albumNames = albumNames;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The listener argument is null here. The click handler is attached per position in
    // onBindViewHolder instead.
    return new AlbumViewHolder(
      LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false), null);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

    AlbumViewHolder viewHolder = (AlbumViewHolder) holder;

    String path = MediaPickerActivity.albums.get(albumNames[position]).get(0).url;

    // The first entry may be the camera placeholder without a file
    if (path == null) {
      // This fallback means an album whose first entry is the placeholder needs at least a second
      // entry.
      path = MediaPickerActivity.albums.get(albumNames[position]).get(1).url;
    }

    RequestManager requestManager = Glide.with(
      viewHolder.itemView.getContext()
    );

    File file = new File(path);
    RequestBuilder<Drawable> requestBuilder = requestManager.load(file);

    requestBuilder
      .centerInside()
      .into(viewHolder.thumbnail);

    viewHolder.titleView.setText(albumNames[position]);
    // The count is the full list size, so a placeholder entry without a file is counted as well.
    viewHolder.countView
      .setText(String.valueOf(MediaPickerActivity.albums.get(albumNames[position]).size()));

    // A new listener on each bind captures the current position and replaces the one left on a
    // recycled view by its earlier row.
    viewHolder.itemView.setOnClickListener(
      new AlbumClickListener(this, position)
    );
  }

  @Override
  public int getItemCount() {
    return albumNames.length;
  }

  public static class AlbumViewHolder extends RecyclerView.ViewHolder {

    public View root;
    public ImageView thumbnail;
    public TextView titleView;
    public TextView countView;

    public AlbumViewHolder(View view, AlbumClickListener listener) {
      super(view);
      root = view;

      thumbnail = view.findViewById(R.id.photoMiniImage);
      titleView = view.findViewById(R.id.albumTv);
      countView = view.findViewById(R.id.albumCountTv);
    }
  }
}
