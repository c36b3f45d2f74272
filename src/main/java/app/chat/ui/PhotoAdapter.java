/*
 * Shows a row of attached photo thumbnails: each MediaItem's url is read as a local file path and
 * loaded into the holder's image with Glide, and each close button gets a PhotoRemoveClickListener
 * that removes that item. The adapter keeps the caller's list itself, so removals made here show
 * up in that list. The listener field is read by PhotoRemoveClickListener after a removal.
 */
package app.chat.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import rf.poputi.R;

import app.media.MediaItem;

public class PhotoAdapter extends RecyclerView.Adapter {
    public PhotoAdapterListener listener;
    public ArrayList<MediaItem> photos;

    public interface PhotoAdapterListener {
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageButton closeButton;
        public ImageView photoImage;

        public PhotoViewHolder(View view, PhotoRemoveClickListener photoRemoveClickListener) {
            super(view);
            photoImage = view.findViewById(R.id.photoMiniImage);
            closeButton = view.findViewById(R.id.closeBtn);
        }
    }

    public PhotoAdapter(ArrayList<MediaItem> arrayList) {
        photos = arrayList;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        RequestManager requestManager = Glide.with(photoViewHolder.itemView.getContext());
        File file = new File(photos.get(i).url);
        RequestBuilder<Drawable> requestBuilder = requestManager.load(file);
        // centerInside scales the picture to fit the view without cropping it.
        requestBuilder.centerInside().diskCacheStrategy(DiskCacheStrategy.ALL).into(photoViewHolder.photoImage);
        // A new listener is set on every bind and holds the holder, not the index, so the position
        // is looked up at tap time and stays correct after earlier rows were removed.
        photoViewHolder.closeButton.setOnClickListener(new PhotoRemoveClickListener(this, photoViewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo, viewGroup, false), null);
    }
}
