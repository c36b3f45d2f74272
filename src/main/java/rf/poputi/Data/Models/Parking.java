/*
 * Map parking point that is both a clustering item and a Parcelable, holding its location,
 * descriptive texts, photos and the transports parked there. Position is built from the latitude
 * and longitude fields on each call. Title and snippet are taken from an attached map Marker when
 * one is set. The marker reference exists only at runtime: writeToParcel skips it, so an object
 * rebuilt from a Parcel has no marker until setMarker is called again.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

public class Parking implements ClusterItem, Parcelable {

    public double latitude, longitude;
    public long parking_id;
    public String name, number, address;
    public String[] photos;
    public Transport[] transport;
    /**
     * Set through setMarker and never parceled, so it is null after unparceling.
     */
    public Marker marker;
    public boolean isVisible, isExpanded;

    public Parking(double latitude, double longitude, Transport[] transport) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.transport = transport;
    }

    public Parking(Parcel in) {
        parking_id = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
        number = in.readString();
        address = in.readString();
        photos = in.createStringArray();
        transport = in.createTypedArray(Transport.CREATOR);
        // The two flags are read in the order they are written, isExpanded first and then
        // isVisible, each as a 0/1 byte.
        isExpanded = in.readByte() != 0;
        isVisible = in.readByte() != 0;
    }

    public static final Creator<Parking> CREATOR = new Creator<Parking>() {
        @Override
        public Parking createFromParcel(Parcel in) {
            return new Parking(in);
        }

        @Override
        public Parking[] newArray(int size) {
            return new Parking[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Marker getMarker() {
        return marker;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getParking_id() {
        return parking_id;
    }

    public String[] getPhotos() {
        return photos;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getSnippet() {
        // With no attached marker there is no source for the text, so null is returned; getTitle
        // below follows the same rule.
        if (this.getMarker() != null) {
            return this.getMarker().getSnippet();
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        if (this.getMarker() != null) {
            return this.getMarker().getTitle();
        } else {
            return null;
        }
    }

    public Transport[] getTransport() {
        return transport;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setTransport(Transport[] transport) {
        // Before the arrays are swapped, each marker of the current transports is removed from the
        // map and cleared, so the replaced transports leave no markers behind; the loop reads
        // this.transport, so that array must be non-null.
        for (Transport t : this.transport) {
            if (t.getMarker() != null) {
                t.getMarker().remove();
                t.setMarker(null);
            }
        }
        this.transport = transport;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(parking_id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(address);
        dest.writeStringArray(photos);
        dest.writeTypedArray(transport, flags);
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        dest.writeByte((byte) (isVisible ? 1 : 0));
    }
}
