package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import k.e.a.c;
import k.e.a.h_2;
import k.e.a.i_2;
import k.e.a.m.m.k_2;

import rf.poputi.R;

import app.media.MediaItem;

/**
 * Shows attached photo thumbnails, and each has a close button that removes it from photos.
 */
public class PhotoAdapter extends RecyclerView.Adapter {
    public PhotoAdapterListener listener;
    public ArrayList<MediaItem> photos;

    /**
     * Has no methods; PhotoRemoveClickListener casts it to ChatFragment's PhotoListenerImpl.
     */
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
        i_2 requestManager = c.e(photoViewHolder.itemView.getContext());
        // Each thumbnail is loaded from the photo's local file path.
        File file = new File(photos.get(i).path);
        h_2 requestBuilder = requestManager.i();
        requestBuilder.J = file;
        requestBuilder.N = true;
        ((h_2) ((h_2) requestBuilder.d()).h(k_2.a_4)).G(photoViewHolder.photoImage);
        // The listener reads the holder's position at click time, not the bound index, so it stays
        // correct after earlier rows are removed.
        photoViewHolder.closeButton.setOnClickListener(new PhotoRemoveClickListener(this, photoViewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Always inflates item_photo, and the view type argument is not used.
        return new PhotoViewHolder(k.c.a.a.a.I(viewGroup, R.layout.item_photo, viewGroup, false), null);
    }
}
