/*
 * Message with text, an admin flag, a creation time, an optional attachment and a sending flag,
 * together with a callback that receives a string. It is Parcelable, so it can be passed between
 * Android components. Only the five data fields are written to the Parcel, so the consumer is null
 * in any copy rebuilt from one.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Consumer;

public class AuthMessage implements Parcelable {

    public String text, created_at, attachment;
    /**
     * isSending starts true for every object made by the two field constructors; the Parcel
     * constructor overwrites it with the stored value.
     */
    public boolean is_admin, isSending = true;


    public Consumer<String> consumer;


    /**
     * Must read in the same order writeToParcel writes: text, admin byte, created_at, attachment,
     * sending byte. Any change to one side has to be made to the other.
     */
    public AuthMessage(Parcel in) {
        text = in.readString();
        is_admin = in.readByte() != 0;
        created_at = in.readString();
        attachment = in.readString();
        isSending = in.readByte() != 0;
    }

    /**
     * Leaves attachment null.
     */
    public AuthMessage(String text, boolean is_admin, String created_at, Consumer<String> consumer) {
        this.text = text;
        this.is_admin = is_admin;
        this.created_at = created_at;
        this.consumer = consumer;
    }

    public AuthMessage(String text, boolean is_admin, String created_at, String attachment, Consumer<String> consumer) {
        this.text = text;
        this.is_admin = is_admin;
        this.created_at = created_at;
        this.attachment = attachment;
        this.consumer = consumer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are stored as a single byte, 1 or 0.
        dest.writeString(text);
        dest.writeByte((byte) (is_admin ? 1 : 0));
        dest.writeString(created_at);
        dest.writeString(attachment);
        dest.writeByte((byte) (isSending ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthMessage> CREATOR = new Creator<AuthMessage>() {
        @Override
        public AuthMessage createFromParcel(Parcel in) {
            return new AuthMessage(in);
        }

        @Override
        public AuthMessage[] newArray(int size) {
            return new AuthMessage[size];
        }
    };

    public String getAttachment() {
        return attachment;
    }

    public Consumer<String> getConsumer() {
        return consumer;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getText() {
        return text;
    }

    public boolean isAdmin() {
        return is_admin;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }
}
