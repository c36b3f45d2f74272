/*
 * Transport type value object that Gson fills and that is parcelled as part of whatever holds it.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The transport type nested in a Model. type_id is the key of AppCache.getTransportTypes().
 */
public class Type implements Parcelable {

    /**
     * A primitive int, so a missing JSON field reads as 0.
     */
    public int type_id;
    public String name;

    /**
     * Mirrors writeToParcel, type_id first and then name; the two methods must change together.
     */
    public Type(Parcel in) {
        type_id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Type> CREATOR = new Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel in) {
            return new Type(in);
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type_id);
        dest.writeString(name);
    }
}
