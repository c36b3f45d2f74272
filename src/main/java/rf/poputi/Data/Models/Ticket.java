/*
 * Parcelable support ticket holding an id, status, subject, creation time and the last message,
 * which is parceled through its own class loader.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Ticket implements Parcelable {

    public long ticket_id;
    public String status, subject, created_at;
    public Message last_message;

    /**
     * The id arrives as an int and is widened to the long field, so ids beyond int range cannot be
     * passed through this constructor.
     */
    public Ticket(int ticket_id, String subject, String created_at, String status, Message last_message) {
        this.ticket_id = ticket_id;
        this.subject = subject;
        this.created_at = created_at;
        this.status = status;
        this.last_message = last_message;
    }

    public Ticket(Parcel in) {
        ticket_id = in.readLong();
        status = in.readString();
        subject = in.readString();
        created_at = in.readString();
        // Reading with Message's class loader lets the nested object be rebuilt; a null written by
        // writeParcelable comes back as null.
        last_message = in.readParcelable(Message.class.getClassLoader());
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    public String getCreated_at() {
        return created_at;
    }

    public Message getLast_message() {
        return last_message;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public long getTicket_id() {
        return ticket_id;
    }

    /**
     * Lets the ticket take a newer message in place; the other fields have no setters.
     */
    public void setLast_message(Message last_message) {
        this.last_message = last_message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ticket_id);
        dest.writeString(status);
        dest.writeString(subject);
        dest.writeString(created_at);
        dest.writeParcelable(last_message, flags);
    }
}
