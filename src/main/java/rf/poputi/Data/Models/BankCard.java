/*
 * Saved payment card with an id, a type, its last four digits and an active flag, which can be
 * passed through a Parcel. The only constructor reads a Parcel, in the same order writeToParcel
 * writes: id, type, last four digits, active byte. setActive is the only mutator.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCard implements Parcelable {

    public long card_id;
    public String type, last_four;
    public boolean active;

    /**
     * Field order here must stay in step with writeToParcel, because a Parcel has no field names.
     */
    public BankCard(Parcel in) {
        card_id = in.readLong();
        type = in.readString();
        last_four = in.readString();
        active = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(card_id);
        dest.writeString(type);
        dest.writeString(last_four);
        // active is stored as one byte, 1 or 0.
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BankCard> CREATOR = new Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel in) {
            return new BankCard(in);
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };

    public long getCard_id() {
        return card_id;
    }

    public String getLast_four() {
        return last_four;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
