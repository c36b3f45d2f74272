/*
 * RecyclerView adapter for the auth chat messages. getItemViewType picks one of three layouts from
 * isAdmin and whether an attachment is set, and onCreateViewHolder inflates that id directly.
 * onBindViewHolder first hides the optional views, then shows the text and the time as hours and
 * minutes. For an attachment it shows either a click-through to WebViewActivity (admin) or a Glide
 * thumbnail with a sending or sent status icon (non-admin).
 */
package app.auth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.R;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    public Context context;
    public ArrayList<AuthMessage> messages;

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView attachmentImage;
        public TextView messageText;
        public ImageView statusImage;
        public TextView timeText;

        public MessageViewHolder(View view, AttachmentClickListener attachmentClickListener) {
            super(view);
            this.messageText = view.findViewById(R.id.messageText);
            this.timeText = view.findViewById(R.id.timeTv);
            this.statusImage = view.findViewById(R.id.statusImage);
            this.attachmentImage = view.findViewById(R.id.photoAttach);
        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Admin with no attachment gives item_message_admin. Non-admin gives item_message_me
        // whether or not it has an attachment. Only admin with an attachment reaches
        // item_message_attachment_admin.
        if (this.messages.get(i).isAdmin() && this.messages.get(i).getAttachment() == null) {
            return R.layout.item_message_admin;
        }
        if (!this.messages.get(i).isAdmin() || this.messages.get(i).getAttachment() == null) {
            return R.layout.item_message_me;
        }
        return R.layout.item_message_attachment_admin;
    }

    public MessageListAdapter(ArrayList<AuthMessage> arrayList, Context context) {
        this.messages = arrayList;
        this.context = context;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, false), null);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int i) {
        // Holders are recycled, so the status and attachment views are hidden first and shown
        // again only by the branches below; 8 is View.GONE and 0 is View.VISIBLE. statusImage has
        // no null check, so every message layout must contain statusImage.
        messageViewHolder.statusImage.setVisibility(8);
        ImageView imageView = messageViewHolder.attachmentImage;
        // Only some layouts contain photoAttach, so findViewById may have returned null here.
        if (imageView != null) {
            imageView.setVisibility(8);
        }
        // Uses the default locale and time zone. created_at must begin with a value in this
        // pattern, down to the seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar instance = Calendar.getInstance();
        // Text that is null or only whitespace hides the text view instead of showing an empty
        // line.
        if (this.messages.get(i).getText() == null || this.messages.get(i).getText().trim().equals("")) {
            messageViewHolder.messageText.setVisibility(8);
        } else {
            messageViewHolder.messageText.setVisibility(0);
        }
        boolean timeParsed = true;
        try {
            instance.setTime(simpleDateFormat.parse(this.messages.get(i).getCreated_at()));
        } catch (ParseException unused) {
            messageViewHolder.timeText.setText("N/A");
            timeParsed = false;
        }
        if (this.messages.get(i).getAttachment() != null && this.messages.get(i).isAdmin()) {
            // Admin attachments act as links: tapping the whole row opens the URL in
            // WebViewActivity.
            messageViewHolder.itemView.setOnClickListener(new AttachmentClickListener(this, i));
            messageViewHolder.statusImage.setVisibility(0);
        } else if (this.messages.get(i).getAttachment() != null && !this.messages.get(i).isAdmin()) {
            // Non-admin attachments are images. Glide scales them to fit inside the view, shows
            // ic_group while loading and caches both the original and the transformed image on
            // disk. item_message_me must therefore contain photoAttach.
            messageViewHolder.attachmentImage.setVisibility(0);
            Glide.with(this.context).load(this.messages.get(i).getAttachment()).centerInside().placeholder(R.drawable.ic_group).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(messageViewHolder.attachmentImage);
            messageViewHolder.statusImage.setVisibility(0);
            // isSending picks the in-progress icon; otherwise the sent icon is shown.
            if (this.messages.get(i).isSending()) {
                messageViewHolder.statusImage.setImageResource(R.drawable.ic_sending);
            } else {
                messageViewHolder.statusImage.setImageResource(R.drawable.ic_sended);
            }
        }
        if (timeParsed) {
            // 9:05 renders as "09:05".
            messageViewHolder.timeText.setText(String.format("%02d:%02d", Integer.valueOf(instance.get(Calendar.HOUR_OF_DAY)), Integer.valueOf(instance.get(Calendar.MINUTE))));
        }
        messageViewHolder.messageText.setText(this.messages.get(i).getText());
    }
}
