/*
 * Removes a photo from the attachment adapter when its close button is tapped and tells the
 * RecyclerView which row went away. If the adapter has a listener, it is cast to ChatFragment's
 * PhotoListenerImpl to reach the fragment, which hides the attachment list once its attach adapter
 * is empty and sets the message field's text again.
 */
package app.chat.ui;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ui.fragment.ChatFragment.PhotoListenerImpl;

public class PhotoRemoveClickListener implements View.OnClickListener {
    public final PhotoAdapter adapter;
    public final PhotoAdapter.PhotoViewHolder holder;

    public PhotoRemoveClickListener(PhotoAdapter photoAdapter, PhotoAdapter.PhotoViewHolder photoViewHolder) {
        adapter = photoAdapter;
        holder = photoViewHolder;
    }

    @Override
    public void onClick(View view) {
        // A holder without an adapter position ignores the tap.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.photos.remove(holder.getAdapterPosition());
            adapter.notifyItemRemoved(holder.getAdapterPosition());
            PhotoAdapter.PhotoAdapterListener listener = adapter.listener;
            if (listener != null) {
                PhotoListenerImpl chatListener = (PhotoListenerImpl) listener;
                if (chatListener.fragment.attachAdapter.getItemCount() == 0) {
                    chatListener.fragment.attachList.setVisibility(View.GONE);
                }
                EditText editText = chatListener.fragment.messageEdit;
                // Setting the same text still counts as a text change, so any watchers on the
                // field run again even though the content is unchanged.
                editText.setText(editText.getText());
            }
        }
    }
}
