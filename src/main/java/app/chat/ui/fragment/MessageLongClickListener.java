package app.chat.ui.fragment;

import android.view.View;

import rf.poputi.R;

import app.util.UtilsKt;

/**
 * Copies the text of the message at the bound position to the clipboard. Returning true consumes
 * the long click.
 */
public class MessageLongClickListener implements View.OnLongClickListener {

    public final MessageAdapter adapter;
    public final int position;

    public MessageLongClickListener(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        UtilsKt.copyToClipboard(
                adapter.messages.get(position).getText(),
                adapter.context.getResources().getString(R.string.text_copied));
        return true;
    }
}
