/*
 * Groups three DetailInfo entries (booking, waiting, renting) with an unlock price, and can be
 * passed through a Parcel. Each nested entry is written with writeParcelable and read back with
 * DetailInfo's class loader. A null entry comes back as null. The empty constructor leaves all
 * three entries null and the price at 0.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Details implements Parcelable{

    public DetailInfo booking, waiting, renting;
    public float unlock_price;

    public Details() {}

    /**
     * Order is booking, unlock_price, waiting, renting, the same order writeToParcel uses.
     */
    public Details(Parcel in) {
        booking = in.readParcelable(DetailInfo.class.getClassLoader());
        unlock_price = in.readFloat();
        waiting = in.readParcelable(DetailInfo.class.getClassLoader());
        renting = in.readParcelable(DetailInfo.class.getClassLoader());
    }

    public static final Creator<Details> CREATOR = new Creator<Details>() {
        @Override
        public Details createFromParcel(Parcel in) {
            return new Details(in);
        }

        @Override
        public Details[] newArray(int size) {
            return new Details[size];
        }
    };

    public DetailInfo getBooking() {
        return booking;
    }

    public DetailInfo getRenting() {
        return renting;
    }

    public float getUnlock_price() {
        return unlock_price;
    }

    public DetailInfo getWaiting() {
        return waiting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(booking, flags);
        parcel.writeFloat(unlock_price);
        parcel.writeParcelable(waiting, flags);
        parcel.writeParcelable(renting, flags);
    }

    /**
     * The only setter, so booking is the only entry that can be replaced after construction.
     */
    public void setBooking(DetailInfo booking) {
        this.booking = booking;
    }
}
