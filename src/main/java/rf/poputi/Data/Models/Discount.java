/*
 * Discount with a percent and an amount, both floats, that can be passed through a Parcel. Both
 * are written and read in the order percent, then amount.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Discount implements Parcelable {

    public float percent, amount;

    public Discount(Parcel in) {
        percent = in.readFloat();
        amount = in.readFloat();
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel in) {
            return new Discount(in);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };

    public float getAmount() {
        return amount;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(percent);
        dest.writeFloat(amount);
    }
}
