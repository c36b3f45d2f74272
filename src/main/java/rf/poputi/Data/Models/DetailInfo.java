/*
 * Minutes-and-price pair that can be passed through a Parcel, written as a long and then a float.
 * Both constructors fill the same two fields.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailInfo implements Parcelable {

    public long minutes;
    public float price;

    public DetailInfo(long minutes, float price) {
        this.minutes = minutes;
        this.price = price;
    }

    /**
     * Reads minutes before price, matching writeToParcel.
     */
    public DetailInfo(Parcel in) {
        minutes = in.readLong();
        price = in.readFloat();
    }

    public static final Creator<DetailInfo> CREATOR = new Creator<DetailInfo>() {
        @Override
        public DetailInfo createFromParcel(Parcel in) {
            return new DetailInfo(in);
        }

        @Override
        public DetailInfo[] newArray(int size) {
            return new DetailInfo[size];
        }
    };

    public long getMinutes() {
        return minutes;
    }

    public float getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(minutes);
        dest.writeFloat(price);
    }
}
