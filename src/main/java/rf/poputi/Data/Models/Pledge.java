/*
 * Parcelable wrapper around a single float amount.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Pledge implements Parcelable {

    public float amount;

    public Pledge(float amount) {
        this.amount = amount;
    }

    public Pledge(Parcel in) {
        // Reads the one float written by writeToParcel; the parcel carries nothing else for this
        // type, so any added field must be written and read at the same position.
        amount = in.readFloat();
    }

    public static final Creator<Pledge> CREATOR = new Creator<Pledge>() {
        @Override
        public Pledge createFromParcel(Parcel in) {
            return new Pledge(in);
        }

        @Override
        public Pledge[] newArray(int size) {
            return new Pledge[size];
        }
    };

    public float getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
    }
}
