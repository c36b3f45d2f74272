package app.chat.ui;

import android.view.View;
import android.widget.EditText;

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
        // -1 is RecyclerView.NO_POSITION, so a holder without an adapter position ignores the tap.
        if (holder.getAdapterPosition() != -1) {
            adapter.photos.remove(holder.getAdapterPosition());
            adapter.notifyItemRemoved(holder.getAdapterPosition());
            PhotoAdapter.PhotoAdapterListener last_listener = adapter.listener;
            if (last_listener != null) {
                // The listener must be ChatFragment's PhotoListenerImpl, and any other
                // implementation throws ClassCastException.
                PhotoListenerImpl last_listener2 = (PhotoListenerImpl) last_listener;
                // Hides the attachment list once the last photo is gone.
                if (last_listener2.fragment.attachAdapter.getItemCount() == 0) {
                    last_listener2.fragment.attachList.setVisibility(8);
                }
                EditText editText = last_listener2.fragment.messageEdit;
                // Setting the text to itself fires any text watchers on messageEdit again.
                editText.setText(editText.getText());
            }
        }
    }
}
