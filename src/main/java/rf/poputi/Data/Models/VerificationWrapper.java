/*
 * Wraps an array of Verification entries and an array of City entries. Only the types array goes
 * through the Parcel, as a typed array rebuilt with Verification.CREATOR.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class VerificationWrapper implements Parcelable {

    public Verification[] types;
    public City[] cities;

    public VerificationWrapper(Parcel in) {
        types = in.createTypedArray(Verification.CREATOR);
    }

    public static final Creator<VerificationWrapper> CREATOR = new Creator<VerificationWrapper>() {
        @Override
        public VerificationWrapper createFromParcel(Parcel in) {
            return new VerificationWrapper(in);
        }

        @Override
        public VerificationWrapper[] newArray(int size) {
            return new VerificationWrapper[size];
        }
    };

    public Verification[] getTypes() {
        return types;
    }

    public City[] getCities() {
        return cities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only types, which matches the single read in the constructor; a field added to the
     * parcel must be added on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.types, flags);
    }
}
