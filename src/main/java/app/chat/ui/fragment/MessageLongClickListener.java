package app.chat.ui.fragment;

import android.view.View;

import rf.poputi.R;

import app.util.UtilsKt;

/**
 * Copies the text of the message the row shows at the time of the click to the clipboard.
 * Returning true consumes the long click.
 */
public class MessageLongClickListener implements View.OnLongClickListener {

    public final MessageAdapter adapter;
    public final MessageAdapter.MessageViewHolder holder;

    public MessageLongClickListener(MessageAdapter adapter, MessageAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        UtilsKt.copyToClipboard(
                adapter.messages.get(holder.getAdapterPosition()).getText(),
                adapter.context.getResources().getString(R.string.text_copied));
        return true;
    }
}
