/*
 * Holds one verification entry with a type id, a name and two status flags, and moves it through a
 * Parcel. The Parcel constructor reads an int, a string and two boolean bytes in the same order
 * that writeToParcel writes them. processing is the only field with a setter.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Verification implements Parcelable {

    public int type_id;
    public String name;
    public boolean done;
    public boolean processing;

    /**
     * Any nonzero byte reads back as true, and the order must match writeToParcel.
     */
    public Verification(Parcel in) {
        this.type_id = in.readInt();
        this.name = in.readString();
        this.done = in.readByte() != 0;
        this.processing = in.readByte() != 0;
    }

    public static final Creator<Verification> CREATOR = new Creator<Verification>() {
        @Override
        public Verification createFromParcel(Parcel in) {
            return new Verification(in);
        }

        @Override
        public Verification[] newArray(int size) {
            return new Verification[size];
        }
    };

    public int getType_id() {
        return type_id;
    }

    public String getName() {
        return name;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Only processing can change after construction; done keeps the value read from the parcel
     * unless the public field is assigned.
     */
    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type_id);
        dest.writeString(this.name);
        dest.writeByte(this.done ? (byte) 1 : (byte) 0);
        dest.writeByte(this.processing ? (byte) 1 : (byte) 0);
    }
}
