/*
 * Turns a tapped quick-reply button into the user's own message, stamped with the current local
 * time. It hides the button bar and sends through ChatFragment.sendMessage.
 */
package app.chat.ui.fragment;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rf.poputi.Data.Models.Message;

import app.ui.DebouncedClickListener;

public class QuickReplyListener extends DebouncedClickListener {

    public final String text;
    public final ChatFragment fragment;

    public QuickReplyListener(ChatFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onSafeClick(View v) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(Calendar.getInstance().getTime());
        // With a null photo, sendMessage uses the text-only request.
        Message message = new Message(text, false, date, false, true, null);
        fragment.buttonsLayout.setVisibility(View.GONE);
        ChatFragment.sendMessage(fragment, message);
    }
}
