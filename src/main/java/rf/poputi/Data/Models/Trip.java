/*
 * Holds the data for one trip (times, transport, prices, durations, distance, CO2, waiting
 * periods, track, tariff, card, discounts and details) and moves it between Android components as
 * a Parcel. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order, because a Parcel is a flat stream with no field names. Adding a field to one side and not
 * the other shifts every later read. Nested objects are read and written through their own
 * Parcelable code, and arrays through each type's CREATOR.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Trip implements Parcelable {

    /**
     * The fields are public and most have only a getter; apart from the constructors, only
     * waiting, transport, time and favorite have setters.
     */
    public long trip_id;
    public String start_time;
    public String end_time;
    public Transport transport;
    public float price;
    public float time;
    public float full_price;
    public float full_time;
    public float distance;
    public float co2;
    /**
     * waitings holds an array of waiting periods, while waiting holds a single one that is
     * parceled separately, right after the array.
     */
    public Waiting[] waitings;
    public Waiting waiting;
    public boolean favorite;

    public boolean business;
    public int count;
    public int number;
    public Track[] track;
    public Tariff tariff;

    public String receipt_url;

    public BankCard card;
    public Discounts discounts;
    public Details details;

    /**
     * Sets only the six given fields; trip_id, the times, waitings, track, card and the other
     * fields stay null, 0 or false.
     */
    public Trip(Transport transport, float price, float full_time, float distance, Tariff tariff, Details details) {
        this.transport = transport;
        this.price = price;
        this.full_time = full_time;
        this.distance = distance;
        this.tariff = tariff;
        this.details = details;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each nested readParcelable gets that type's
     * class loader so the parcel can resolve the stored class.
     */
    public Trip(Parcel in) {
        this.trip_id = in.readLong();
        this.start_time = in.readString();
        this.end_time = in.readString();
        this.transport = in.readParcelable(Transport.class.getClassLoader());
        this.price = in.readFloat();
        this.time = in.readFloat();
        this.full_price = in.readFloat();
        this.full_time = in.readFloat();
        this.distance = in.readFloat();
        this.co2 = in.readFloat();
        this.waitings = in.createTypedArray(Waiting.CREATOR);
        this.waiting = in.readParcelable(Waiting.class.getClassLoader());
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        this.favorite = in.readByte() != 0;
        this.business = in.readByte() != 0;
        this.count = in.readInt();
        this.number = in.readInt();
        this.track = in.createTypedArray(Track.CREATOR);
        this.tariff = in.readParcelable(Tariff.class.getClassLoader());
        this.receipt_url = in.readString();
        this.card = in.readParcelable(BankCard.class.getClassLoader());
        this.discounts = in.readParcelable(Discounts.class.getClassLoader());
        this.details = in.readParcelable(Details.class.getClassLoader());
    }

    /**
     * Android finds this static field by name when it rebuilds a Trip from a Parcel and when it
     * needs a typed array of trips.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    public long getTrip_id() {
        return trip_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public Transport getTransport() {
        return transport;
    }

    public float getPrice() {
        return price;
    }

    public float getTime() {
        return time;
    }

    public float getFull_price() {
        return full_price;
    }

    public float getFull_time() {
        return full_time;
    }

    public float getDistance() {
        return distance;
    }

    public float getCo2() {
        return co2;
    }

    public Waiting[] getWaitings() {
        return waitings;
    }

    public Waiting getWaiting() {
        return waiting;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getNumber() {
        return number;
    }

    public int getCount() {
        return count;
    }

    public Track[] getTrack() {
        return track;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public String getReceipt_url() {
        return receipt_url;
    }

    public boolean isBusiness() {
        return business;
    }

    public BankCard getCard() {
        return card;
    }

    public Discounts getDiscounts() {
        return discounts;
    }

    public Details getDetails() {
        return details;
    }

    public void setWaiting(Waiting waiting) {
        this.waiting = waiting;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    /**
     * The division happens on the long before the value is stored as a float, so the remainder is
     * dropped: 90500 becomes 90, not 90.5.
     */
    public void setTime(long time) {
        this.time = time / 1000;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.trip_id);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeParcelable(this.transport, flags);
        dest.writeFloat(this.price);
        dest.writeFloat(this.time);
        dest.writeFloat(this.full_price);
        dest.writeFloat(this.full_time);
        dest.writeFloat(this.distance);
        dest.writeFloat(this.co2);
        dest.writeTypedArray(this.waitings, flags);
        dest.writeParcelable(this.waiting, flags);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.business ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
        dest.writeInt(this.number);
        dest.writeTypedArray(this.track, flags);
        dest.writeParcelable(this.tariff, flags);
        dest.writeString(this.receipt_url);
        dest.writeParcelable(this.card, flags);
        dest.writeParcelable(this.discounts, flags);
        dest.writeParcelable(this.details, flags);
    }

}
