/*
 * Holds a user's profile and account data and moves it between Android components as a Parcel.
 * This includes name, contacts, status, balance, discount, unlock count, debt, flags, body data,
 * photo, pledge, active card, referral code and creation time. The only constructor reads from a
 * Parcel, and writeToParcel writes the same fields in the same order. Any field added to one side
 * must be added at the matching position on the other, or every later value is read into the wrong
 * field. setActive_card is the only setter.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    public String name;
    public String surname;
    public String phone;
    public String email;
    public String status;
    /**
     * Money-like values are floats, while unlocks is a whole-number count.
     */
    public float balance;
    public float discount;
    public int unlocks;
    public float debt;
    public boolean email_verified;
    public boolean report_mail;

    public boolean actual_agreement;

    /**
     * These three values are kept as strings and pass through the parcel unchanged, with no
     * parsing or checking.
     */
    public String growth;
    public String weight;
    public String birthday;

    public int sex_id;
    public String photo;
    /**
     * Both nested objects go through their own Parcelable code and may be null, just as a null
     * writeParcelable call reads back as null.
     */
    public Pledge pledge;
    public BankCard active_card;

    public String referral_code;
    public String created_at;

    /**
     * Follows writeToParcel field by field: five strings, three floats around one int, three
     * boolean bytes, then the remaining strings, int and nested objects.
     */
    public User(Parcel in) {
        this.name = in.readString();
        this.surname = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.status = in.readString();
        this.balance = in.readFloat();
        this.discount = in.readFloat();
        this.unlocks = in.readInt();
        this.debt = in.readFloat();
        // Each boolean is stored as one byte, and any nonzero byte reads back as true.
        this.email_verified = in.readByte() != 0;
        this.report_mail = in.readByte() != 0;
        this.actual_agreement = in.readByte() != 0;
        this.growth = in.readString();
        this.weight = in.readString();
        this.birthday = in.readString();
        this.sex_id = in.readInt();
        this.photo = in.readString();
        this.pledge = in.readParcelable(Pledge.class.getClassLoader());
        this.active_card = in.readParcelable(BankCard.class.getClassLoader());
        this.referral_code = in.readString();
        this.created_at = in.readString();
    }

    /**
     * Android finds this static field by name when it rebuilds a User from a Parcel or needs a
     * typed array of users.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public float getBalance() {
        return balance;
    }

    public float getDiscount() {
        return discount;
    }

    public int getUnlocks() {
        return unlocks;
    }

    public float getDebt() {
        return debt;
    }

    public boolean isEmail_verified() {
        return email_verified;
    }

    public boolean isReport_mail() {
        return report_mail;
    }

    public String getGrowth() {
        return growth;
    }

    public String getWeight() {
        return weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex_id() {
        return sex_id;
    }

    public String getPhoto() {
        return photo;
    }

    public BankCard getActive_card() {
        return active_card;
    }

    public Pledge getPledge() {
        return pledge;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public boolean isActual_agreement() {
        return actual_agreement;
    }

    /**
     * Lets the active card be replaced without rebuilding the whole User, for example after a card
     * change.
     */
    public void setActive_card(BankCard active_card) {
        this.active_card = active_card;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.surname);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.status);
        dest.writeFloat(this.balance);
        dest.writeFloat(this.discount);
        dest.writeInt(this.unlocks);
        dest.writeFloat(this.debt);
        dest.writeByte(this.email_verified ? (byte) 1 : (byte) 0);
        dest.writeByte(this.report_mail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.actual_agreement ? (byte) 1 : (byte) 0);
        dest.writeString(this.growth);
        dest.writeString(this.weight);
        dest.writeString(this.birthday);
        dest.writeInt(this.sex_id);
        dest.writeString(this.photo);
        dest.writeParcelable(this.pledge, flags);
        dest.writeParcelable(this.active_card, flags);
        dest.writeString(this.referral_code);
        dest.writeString(this.created_at);
    }
}
