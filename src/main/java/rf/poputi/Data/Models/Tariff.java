/*
 * Parcelable price plan made of an id, texts, a colour and a set of float prices, periods and
 * minute allowances, plus an optional per-minute price. The nullable minute_price is the one field
 * whose presence is encoded in the parcel, and isMinutePriceEnabled reports whether it is set.
 * Reading and writing follow the same fixed order.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Tariff implements Parcelable {

    public int tariff_id;
    public String name, desc, color;
    public float start_price, rent_price, periodicity, wait_price, rent_free_minutes, booking_free_minutes,
            booking_price, min_balance;
    /**
     * Boxed so that absence can be told apart from zero; null makes isMinutePriceEnabled return
     * false.
     */
    public Float minute_price;

    /**
     * Sets only rent_price; every other number stays 0, minute_price stays null and the strings
     * stay null.
     */
    public Tariff(float rent_price) {
        this.rent_price = rent_price;
    }

    public Tariff(Parcel in) {
        tariff_id = in.readInt();
        name = in.readString();
        desc = in.readString();
        start_price = in.readFloat();
        rent_price = in.readFloat();
        periodicity = in.readFloat();
        wait_price = in.readFloat();
        rent_free_minutes = in.readFloat();
        booking_free_minutes = in.readFloat();
        booking_price = in.readFloat();
        min_balance = in.readFloat();
        // A 0 marker byte means null and nothing follows; otherwise the float comes next, so a
        // byte 1 followed by 12.5 gives minute_price 12.5.
        minute_price = in.readByte() == 0 ? null : in.readFloat();
        color = in.readString();
    }

    public static final Creator<Tariff> CREATOR = new Creator<Tariff>() {
        @Override
        public Tariff createFromParcel(Parcel in) {
            return new Tariff(in);
        }

        @Override
        public Tariff[] newArray(int size) {
            return new Tariff[size];
        }
    };

    public float getBooking_free_minutes() {
        return booking_free_minutes;
    }

    public float getBooking_price() {
        return booking_price;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return desc;
    }

    public float getMin_balance() {
        return min_balance;
    }

    public Float getMinute_price() {
        return minute_price;
    }

    public String getName() {
        return name;
    }

    public float getPeriodicity() {
        return periodicity;
    }

    public float getRent_free_minutes() {
        return rent_free_minutes;
    }

    public float getRent_price() {
        return rent_price;
    }

    public float getStart_price() {
        return start_price;
    }

    public int getTariff_id() {
        return tariff_id;
    }

    public float getWait_price() {
        return wait_price;
    }

    public boolean isMinutePriceEnabled() {
        return minute_price != null;
    }

    /**
     * Setters exist only for periodicity and rent price; other values change only through the
     * public fields.
     */
    public void setPeriodicity(float periodicity) {
        this.periodicity = periodicity;
    }

    public void setRent_price(float rent_price) {
        this.rent_price = rent_price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tariff_id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeFloat(start_price);
        dest.writeFloat(rent_price);
        dest.writeFloat(periodicity);
        dest.writeFloat(wait_price);
        dest.writeFloat(rent_free_minutes);
        dest.writeFloat(booking_free_minutes);
        dest.writeFloat(booking_price);
        dest.writeFloat(min_balance);
        // The marker byte keeps reading and writing in step: for null only the 0 byte is written,
        // so the constructor reads no float in that case.
        if (minute_price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(minute_price);
        }
        dest.writeString(color);
    }
}
