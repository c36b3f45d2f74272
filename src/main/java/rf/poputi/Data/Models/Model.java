/*
 * Parcelable model record grouping its parts, tariffs, type and verifications, so the whole object
 * graph can pass between Android components. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them. Nested arrays and the type are rebuilt through their own
 * CREATORs and class loader.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Model implements Parcelable {

    public int model_id;
    public int type_id;
    public String name;
    public boolean has_lock;
    public Part[] parts;
    public Tariff[] tariffs;
    public Type type;
    public Verification[] verifications;

    public Model(String name) {
        this.name = name;
    }

    public Model(Parcel in) {
        model_id = in.readInt();
        type_id = in.readInt();
        name = in.readString();
        // The boolean travels as one byte: writeToParcel stores 1 or 0, and any nonzero byte reads
        // back as true.
        has_lock = in.readByte() != 0;
        parts = in.createTypedArray(Part.CREATOR);
        tariffs = in.createTypedArray(Tariff.CREATOR);
        type = in.readParcelable(Type.class.getClassLoader());
        verifications = in.createTypedArray(Verification.CREATOR);
    }

    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };

    public int getModel_id() {
        return model_id;
    }

    public String getName() {
        return name;
    }

    public Part[] getParts() {
        return parts;
    }

    public Tariff[] getTariffs() {
        return tariffs;
    }

    public Type getType() {
        return type;
    }

    /**
     * Reads the id from the nested Type object, not from the type_id field, so type must be set
     * before this is called.
     */
    public int getType_id() {
        return type.type_id;
    }

    public boolean hasLock() {
        return has_lock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(model_id);
        dest.writeInt(type_id);
        dest.writeString(name);
        dest.writeByte((byte) (has_lock ? 1 : 0));
        // Typed arrays go out with the same flags and come back through the element classes'
        // CREATORs; any reorder here must be mirrored in the Parcel constructor.
        dest.writeTypedArray(parts, flags);
        dest.writeTypedArray(tariffs, flags);
        dest.writeParcelable(type, flags);
        dest.writeTypedArray(verifications, flags);
    }
}
