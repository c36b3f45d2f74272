/*
 * Parcelable promo code record with name, code, description, amount, unlock count and usage time.
 * Its only constructor reads from a Parcel.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Promocode implements Parcelable {

    public String name, used_at, code, desc;
    public float amount;
    public int unlocks;

    /**
     * Field order is name, used_at, code, amount, unlocks, desc, matching writeToParcel exactly;
     * reading in another order would shift every later value.
     */
    public Promocode(Parcel in) {
        name = in.readString();
        used_at = in.readString();
        code = in.readString();
        amount = in.readFloat();
        unlocks = in.readInt();
        desc = in.readString();
    }

    public static final Creator<Promocode> CREATOR = new Creator<Promocode>() {
        @Override
        public Promocode createFromParcel(Parcel in) {
            return new Promocode(in);
        }

        @Override
        public Promocode[] newArray(int size) {
            return new Promocode[size];
        }
    };

    public float getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public int getUnlocks() {
        return unlocks;
    }

    public String getUsed_at() {
        return used_at;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two numbers sit between strings, so any change here must be repeated in the Parcel
        // constructor.
        dest.writeString(name);
        dest.writeString(used_at);
        dest.writeString(code);
        dest.writeFloat(amount);
        dest.writeInt(unlocks);
        dest.writeString(desc);
    }
}
