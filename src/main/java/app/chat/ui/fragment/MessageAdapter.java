/*
 * Turns a list of chat Message objects into rows. getItemViewType returns a layout resource id,
 * and onCreateViewHolder inflates that id directly. The layout depends on whether an admin wrote
 * the message and whether it starts a new day. Each bind fills in the text, an HH:mm time, an
 * optional day header, a delivery icon for the user's own messages and an optional Glide-loaded
 * photo. It also attaches fresh long-click and photo-click listeners, which look up the row's
 * position when clicked.
 */
package app.chat.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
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
import java.util.Calendar;
import java.util.List;

import rf.poputi.Data.Models.Message;
import rf.poputi.R;


public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Requires position >= 1. DateFormat.parse reads only the leading yyyy-MM-dd, so the time part
     * is ignored and both values fall to midnight. For example, 23:59 on one day and 00:01 on the
     * next give different midnights, which returns true. If either value fails to parse, the
     * result is false.
     */
    public final boolean isDateChanged(int position) {
        String oldDate = messages.get(position - 1).getCreated_at();
        String newDate = messages.get(position).getCreated_at();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        boolean isChanged = false;

        try {

            calendar.setTime(format.parse(oldDate));
            long oldTime = calendar.getTimeInMillis();

            calendar.setTime(format.parse(newDate));
            long newTime = calendar.getTimeInMillis();

            isChanged = oldTime != newTime;
        } catch (ParseException e) {

        }

        return isChanged;
    }

    /**
     * One holder class serves all four layouts, since each layout provides the same view ids.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText, timeText;
        public ImageView statusImage, photoImage;

        public MessageViewHolder(View v) {
            super(v);

            messageText = v.findViewById(R.id.messageText);
            timeText = v.findViewById(R.id.timeTv);
            ImageView adminPhotoImage = v.findViewById(R.id.adminPhoto);
            statusImage = v.findViewById(R.id.statusImage);
            photoImage = v.findViewById(R.id.photoAttach);
        }
    }

    public Activity activity;
    public List<Message> messages;
    public Context context;

    public MessageAdapter(Activity activity, List<Message> messages, Context context) {
        this.messages = messages;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is itself the layout resource chosen in getItemViewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent,false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();

        // Null or blank text hides the bubble text, for example on a photo-only message.
        if (messages.get(position).getText() == null || messages.get(position).getText().trim().equals(""))
            messageViewHolder.messageText.setVisibility(View.GONE);
        else
            messageViewHolder.messageText.setVisibility(View.VISIBLE);

        // A parse failure shows "N/A" and nulls the calendar, so the HH:mm formatting below is
        // skipped.
        try {
            calendar.setTime(format.parse(messages.get(position).getCreated_at()));
        } catch (ParseException e) {
            messageViewHolder.timeText.setText("N/A");
            calendar = null;
        }

        // Only the "_date" layouts contain dateText. It shows the localized today string when the
        // message is from today, otherwise a "dd MMMM yyyy" date.
        if (messageViewHolder.itemView.findViewById(R.id.dateText) != null) {
            TextView dateTv = messageViewHolder.itemView.findViewById(R.id.dateText);
            String createdAt = messages.get(position).getCreated_at();
            SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMMM yyyy");
            Calendar dateCalendar = Calendar.getInstance();
            String dateText = "N/A";

            try {
                dateCalendar.setTime(fullFormat.parse(createdAt));
                dateText = DateUtils.isToday(dateCalendar.getTimeInMillis())
                        ? context.getResources().getString(R.string.today)
                        : dayFormat.format(dateCalendar.getTime());
            } catch (ParseException e) {
                // an unparsable date is shown as "N/A"
            }

            dateTv.setText(dateText);
        }

        // Zero-padded 24-hour time, e.g. 9:05 shows as 09:05. An unparsable date keeps "N/A".
        if (calendar != null)
            messageViewHolder.timeText.setText(String.format("%02d:%02d",
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));

        messageViewHolder.messageText.setText(messages.get(position).getText());

        messageViewHolder.itemView.setOnLongClickListener(new MessageLongClickListener(this, messageViewHolder));

        // Admin messages have no status icon. For the user's own messages, sending shows
        // ic_sending, then viewed shows ic_viewed, and anything else shows ic_sended.
        if (messages.get(position).isAdmin()) {
            messageViewHolder.statusImage.setVisibility(View.GONE);
        } else {
            messageViewHolder.statusImage.setVisibility(View.VISIBLE);

            if (messages.get(position).isSending())
                messageViewHolder.statusImage.setImageResource(R.drawable.ic_sending);
            else if (messages.get(position).isViewed())
                messageViewHolder.statusImage.setImageResource(R.drawable.ic_viewed);
            else if (!messages.get(position).isViewed())
                messageViewHolder.statusImage.setImageResource(R.drawable.ic_sended);
        }

        if (messages.get(position).getPhoto() == null)
            messageViewHolder.photoImage.setVisibility(View.GONE);
        else {
            messageViewHolder.photoImage.setVisibility(View.VISIBLE);
            messageViewHolder.photoImage.setClipToOutline(true);
            // Every photo gets the transition name "0". PhotoClickListener passes it to the
            // shared-element animation.
            messageViewHolder.photoImage.setTransitionName(String.valueOf(0));

            // DiskCacheStrategy.DATA caches the original downloaded data rather than resized
            // copies.
            Glide.with(context)
                    .load(messages.get(position).getPhoto())
                    .centerInside()
                    .placeholder(R.drawable.ic_group)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(messageViewHolder.photoImage);

            messageViewHolder.photoImage.setOnClickListener(new PhotoClickListener(this, messageViewHolder));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (messages.get(position).isAdmin()) {
            // && binds tighter than ||, so the first row always gets a header, and any later row
            // gets one when its day differs from the previous row's.
            if (position - 1 >= 0 && isDateChanged(position) || position == 0)
                return R.layout.item_message_admin_date;
            else
                return R.layout.item_message_admin;
        } else {
            if (position - 1 >= 0 && isDateChanged(position) || position == 0)
                return R.layout.item_message_me_date;
            else
                return R.layout.item_message_me;
        }

    }
}
