/*
 * Booking with its transport, tariff, time, price and start and end strings, passed between
 * components as a Parcel. Nested Transport and Tariff objects are written with writeParcelable and
 * read back with their own class loaders. Read order (id, start, end, transport, price, time,
 * tariff) matches the write order, not the field declaration order.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Booking implements Parcelable{

    public long booking_id;
    public Transport transport;
    public Tariff tariff;
    public float time, price;
    public String start_time, end_time;

    public Booking(Parcel in) {
        booking_id = in.readLong();
        start_time = in.readString();
        end_time = in.readString();
        // The class loader is needed so the Parcel can build the nested Transport; a null
        // transport comes back as null.
        transport = in.readParcelable(Transport.class.getClassLoader());
        price = in.readFloat();
        time = in.readFloat();
        tariff = in.readParcelable(Tariff.class.getClassLoader());
    }

    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    public long getBooking_id() {
        return booking_id;
    }

    public float getPrice() {
        return price;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public float getTime() {
        return time;
    }

    public Transport getTransport() {
        return transport;
    }

    /**
     * Divides in long arithmetic before widening to float, so the remainder is lost:
     * setTime(90500) stores 90.0, not 90.5.
     */
    public void setTime(long time) {
        this.time = time / 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(booking_id);
        parcel.writeString(start_time);
        parcel.writeString(end_time);
        parcel.writeParcelable(transport, flags);
        parcel.writeFloat(price);
        parcel.writeFloat(time);
        parcel.writeParcelable(tariff, flags);
    }
}
