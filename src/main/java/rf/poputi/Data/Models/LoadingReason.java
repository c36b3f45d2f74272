/*
 * Loading state that can be passed through a Parcel: a reason id, a flag and an int array of
 * comment ids.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadingReason implements Parcelable {

    public int reason;
    public boolean isLoading;
    public int[] comments;

    public LoadingReason(int reason, boolean isLoading, int[] comments) {
        this.reason = reason;
        this.isLoading = isLoading;
        this.comments = comments;
    }

    /**
     * Parcel order is reason, comments, flag, unlike the constructor's order; a null comments
     * array is written as null and read back as null.
     */
    public LoadingReason(Parcel in) {
        reason = in.readInt();
        comments = in.createIntArray();
        isLoading = in.readByte() != 0;
    }

    public static final Creator<LoadingReason> CREATOR = new Creator<LoadingReason>() {
        @Override
        public LoadingReason createFromParcel(Parcel in) {
            return new LoadingReason(in);
        }

        @Override
        public LoadingReason[] newArray(int size) {
            return new LoadingReason[size];
        }
    };

    public int[] getComments() {
        return comments;
    }

    public int getReason() {
        return reason;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reason);
        dest.writeIntArray(comments);
        dest.writeByte((byte) (isLoading ? 1 : 0));
    }
}
