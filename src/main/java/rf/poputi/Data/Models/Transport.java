/*
 * Parcelable vehicle record holding serial number, code, model, position, a map marker, optional
 * voltage and type id, time and distance counters, and the current booking and trip. Type id and
 * verifications are resolved through the nested model when the transport itself lacks them.
 * Equality is decided by serial number alone. The marker is not parceled, and the two nullable
 * Integer fields carry a presence byte in the parcel.
 */
package rf.poputi.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.maps.model.Marker;

public class Transport implements Parcelable {

    public String serial_num, code;
    public Model model;
    public double latitude, longitude;
    public Marker marker;
    public Integer voltage, type_id;
    public float minutes, kilometers;
    public Booking booking;
    public Trip trip;

    public Transport(Parcel in) {
        serial_num = in.readString();
        code = in.readString();
        model = in.readParcelable(Model.class.getClassLoader());
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Presence byte: 0 means voltage was null and no int follows, while 1 means the int comes
        // next; type_id below uses the same scheme.
        if (in.readByte() == 0) {
            voltage = null;
        } else {
            voltage = in.readInt();
        }
        minutes = in.readFloat();
        kilometers = in.readFloat();
        booking = in.readParcelable(Booking.class.getClassLoader());
        trip = in.readParcelable(Trip.class.getClassLoader());
        if (in.readByte() == 0) {
            type_id = null;
        } else {
            type_id = in.readInt();
        }
    }

    public static final Creator<Transport> CREATOR = new Creator<Transport>() {
        @Override
        public Transport createFromParcel(Parcel in) {
            return new Transport(in);
        }

        @Override
        public Transport[] newArray(int size) {
            return new Transport[size];
        }
    };

    public Booking getBooking() {
        return booking;
    }

    public String getCode() {
        return code;
    }

    public float getKilometers() {
        return kilometers;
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

    public float getMinutes() {
        return minutes;
    }

    public Model getModel() {
        return model;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public Trip getTrip() {
        return trip;
    }

    /**
     * Prefers the transport's own type_id; when it is null it falls back to model.getType_id(),
     * which reads model.type, so both model and its type must then be set.
     */
    public int getType_id() {
        if (type_id == null) {
            return model.getType_id();
        }
        else return type_id;
    }

    /**
     * Verifications come from the model, so model must be non-null.
     */
    public Verification[] getVerifications() {
        return model.verifications;
    }

    public Integer getVoltage() {
        return voltage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals (Object obj) {
        // Two transports are equal when their serial numbers match, whatever their other fields;
        // an argument that is not a Transport gives false.
        if (obj instanceof Transport) {
            return ((Transport) obj).getSerial_num().equals(serial_num);
        }
        return false;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serial_num);
        dest.writeString(code);
        dest.writeParcelable(model, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        if (voltage == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(voltage);
        }
        dest.writeFloat(minutes);
        dest.writeFloat(kilometers);
        dest.writeParcelable(booking, flags);
        dest.writeParcelable(trip, flags);
        // type_id is written last, after booking and trip, matching where the constructor reads
        // it.
        if (type_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(type_id);
        }
    }
}
