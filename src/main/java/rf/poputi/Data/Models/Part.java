/*
 * Value object that Gson fills from JSON and that Android can pass between components as a Parcel.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a transport model, as listed in the model's "parts" array.
 */
public class Part implements Parcelable {

    public int part_id;
    public String name;

    /**
     * Reads fields in the order writeToParcel writes them, id then name; changing one side alone
     * shifts every later value.
     */
    public Part(Parcel in) {
        part_id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Part> CREATOR = new Creator<Part>() {
        @Override
        public Part createFromParcel(Parcel in) {
            return new Part(in);
        }

        @Override
        public Part[] newArray(int size) {
            return new Part[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(part_id);
        dest.writeString(name);
    }
}
