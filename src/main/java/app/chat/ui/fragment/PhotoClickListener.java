/*
 * Opens the photo of the tapped message in MediaDetailActivity in watch-only mode, as a one-item
 * list. The row's photo view is the shared element of a scene transition.
 */
package app.chat.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;

import rf.poputi.Views.MediaPickerDialog.MediaDetailActivity;

import app.media.MediaItem;

public class PhotoClickListener implements View.OnClickListener {

    public final MessageAdapter adapter;
    public final MessageAdapter.MessageViewHolder holder;

    public PhotoClickListener(MessageAdapter adapter, MessageAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The row's position now, not at bind time: rows above may have gone since.
        int position = holder.getAdapterPosition();
        // A single item, so cur_photo is 0, while watch_position carries the row's position in the
        // chat.
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(new MediaItem(adapter.messages.get(position).getPhoto()));

        Intent intent = new Intent(adapter.context, MediaDetailActivity.class);
        intent.putExtra("cur_photo", 0);
        intent.putExtra("is_watch_only", true);
        intent.putExtra("watch_position", position);
        intent.putParcelableArrayListExtra("real_photo_array", mediaItems);

        // With no activity, no shared-element options can be built and the tap does nothing.
        if (adapter.activity != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(adapter.activity,
                    holder.photoImage, holder.photoImage.getTransitionName());
            adapter.context.startActivity(intent, options.toBundle());
        }
    }
}
