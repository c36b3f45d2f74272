/*
 * Single lat/lng point that Gson fills and Android parcels between components.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a trip's track, sent as {"lat": ..., "lng": ...}. The first point is where the trip
 * started and the last where it ended.
 */
public class Track implements Parcelable {

    /**
     * Primitives, so a field missing from the JSON stays 0.
     */
    public double lat, lng;

    /**
     * Reads lat before lng, the order writeToParcel writes them; both are doubles, so swapping one
     * side would not fail but would silently swap the coordinates.
     */
    public Track(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
