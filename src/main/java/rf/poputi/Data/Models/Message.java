/*
 * Message with text, photo, time, admin, viewed and sending flags, reply buttons, a ticket id and
 * a type number, passed between components as a Parcel. The three constructors set more fields as
 * they take more arguments. None of them sets buttons, ticket_id or MESSAGE_TYPE, which get values
 * only from a Parcel or by direct field access. Read order must match writeToParcel exactly.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    public String text, created_at, photo;
    public boolean is_admin, viewed, is_sending;
    public String[] buttons;
    public long ticket_id;
    /**
     * An instance field, not a constant, despite its name. It defaults to 0 and is the last value
     * in the Parcel.
     */
    public int MESSAGE_TYPE = 0;

    /**
     * Order: text, three flag bytes (admin, viewed, sending), photo, created_at, buttons,
     * ticket_id, MESSAGE_TYPE.
     */
    public Message(Parcel in) {
        text = in.readString();
        is_admin = in.readByte() != 0;
        viewed = in.readByte() != 0;
        is_sending = in.readByte() != 0;
        photo = in.readString();
        created_at = in.readString();
        // Gives null when a null array was written.
        buttons = in.createStringArray();
        ticket_id = in.readLong();
        MESSAGE_TYPE = in.readInt();
    }

    /**
     * Leaves viewed and is_sending false, photo and buttons null and ticket_id 0.
     */
    public Message(String text, boolean is_admin, String created_at) {
        this.text = text;
        this.is_admin = is_admin;
        this.created_at = created_at;
    }

    public Message(String text, boolean isAdmin, String created_at, boolean viewed){
        this.text = text;
        this.is_admin = isAdmin;
        this.created_at = created_at;
        this.viewed = viewed;
    }

    public Message(String text, boolean is_admin, String created_at, boolean viewed, boolean is_sending, String photo) {
        this.text = text;
        this.is_admin = is_admin;
        this.created_at = created_at;
        this.viewed = viewed;
        this.is_sending = is_sending;
        this.photo = photo;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String[] getButtons() {
        return buttons;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getPhoto() {
        return photo;
    }

    public String getText() {
        return text;
    }

    public long getTicket_id() {
        return ticket_id;
    }

    public boolean isAdmin() {
        return is_admin;
    }

    public boolean isSending() {
        return is_sending;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setIs_sending(boolean is_sending) {
        this.is_sending = is_sending;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeByte((byte) (is_admin ? 1 : 0));
        dest.writeByte((byte) (viewed ? 1 : 0));
        dest.writeByte((byte) (is_sending ? 1 : 0));
        dest.writeString(photo);
        dest.writeString(created_at);
        dest.writeStringArray(buttons);
        dest.writeLong(ticket_id);
        dest.writeInt(MESSAGE_TYPE);
    }
}
