/*
 * Story media descriptor that Gson fills and Android parcels between components; the nullable Long
 * duration is the one field that needs special parcel handling.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One story of GET /api/media. type is "image" or "video"; duration is in milliseconds and may be
 * missing, in which case the story screen sets it once the image or video has loaded.
 */
public class Story implements Parcelable {

    public String thumbnail;
    public String type;
    public String url;
    public Long duration;

    public Story(Parcel in) {
        thumbnail = in.readString();
        type = in.readString();
        url = in.readString();
        // A leading 0 byte marks a missing duration.
        duration = in.readByte() != 0 ? in.readLong() : null;
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Long getDuration() {
        return duration;
    }

    /**
     * Takes a primitive long and boxes it, so once set the duration can be replaced but never
     * cleared back to null.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail);
        dest.writeString(type);
        dest.writeString(url);
        // Writes the presence flag before the value, matching the constructor: a story with
        // duration 15000 parcels as byte 1 then long 15000, one without it as byte 0 alone.
        dest.writeByte((byte) (duration != null ? 1 : 0));
        if (duration != null) {
            dest.writeLong(duration);
        }
    }
}
