/*
 * Plain holder that Gson fills from the JSON fields of the same names; the app reads the fields
 * through getters, and marker is the only field given a setter.
 */
package rf.poputi.Data.Models;

import com.google.android.libraries.maps.model.Marker;

/**
 * A city the service runs in, as GET /api/cities and GET /api/verifications send it. The map keeps
 * the city's marker here; it is transient, so Gson neither reads nor writes it.
 */
public class City {

    public int city_id;
    public String name;
    public double latitude, longitude;
    public transient Marker marker;

    public int getCity_id() {
        return city_id;
    }

    public String getName() {
        return name;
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

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
