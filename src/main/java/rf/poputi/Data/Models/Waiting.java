/*
 * Holds a price and a time for one waiting period and moves them through a Parcel. The two floats
 * are read in the same order they are written.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Waiting implements Parcelable {

    public float price;
    public float time;

    /**
     * Reads price and then time; swapping this order or the write order would exchange the two
     * values.
     */
    public Waiting(Parcel in) {
        this.price = in.readFloat();
        this.time = in.readFloat();
    }

    public static final Creator<Waiting> CREATOR = new Creator<Waiting>() {
        @Override
        public Waiting createFromParcel(Parcel in) {
            return new Waiting(in);
        }

        @Override
        public Waiting[] newArray(int size) {
            return new Waiting[size];
        }
    };

    public float getPrice() {
        return price;
    }

    public float getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.price);
        dest.writeFloat(this.time);
    }
}
