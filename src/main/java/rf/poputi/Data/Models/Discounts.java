/*
 * Discount summary for a user: a free-unlock flag, a bonus balance and a nested Discount, passed
 * between components as a Parcel. The nested Discount is read with its own class loader, and a
 * null one stays null.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Discounts implements Parcelable {

    public boolean free_unlock;
    public float bonuses;
    public Discount discount;

    /**
     * Reads the flag byte, then bonuses, then the nested Discount, the same order writeToParcel
     * uses.
     */
    public Discounts(Parcel in) {
        free_unlock = in.readByte() != 0;
        bonuses = in.readFloat();
        discount = in.readParcelable(Discount.class.getClassLoader());
    }

    public static final Creator<Discounts> CREATOR = new Creator<Discounts>() {
        @Override
        public Discounts createFromParcel(Parcel in) {
            return new Discounts(in);
        }

        @Override
        public Discounts[] newArray(int size) {
            return new Discounts[size];
        }
    };

    public float getBonuses() {
        return bonuses;
    }

    public Discount getDiscount() {
        return discount;
    }

    public boolean isFree_unlock() {
        return free_unlock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (free_unlock ? 1 : 0));
        parcel.writeFloat(bonuses);
        parcel.writeParcelable(discount, flags);
    }
}
