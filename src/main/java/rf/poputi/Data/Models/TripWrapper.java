/*
 * Groups a count, a list of Trip objects and two float totals for distance and CO2. It has no
 * Parcel support and no logic, so its fields are set directly or through the three setters; the
 * trips list has only a getter.
 */
package rf.poputi.Data.Models;

import java.util.List;

public class TripWrapper {

    public int count;
    public List<Trip> trips;
    public float full_distance;
    public float full_co2;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Trip> getTrips() {
        return trips;
    }

    public float getFull_distance() {
        return full_distance;
    }

    public void setFull_distance(float full_distance) {
        this.full_distance = full_distance;
    }

    public float getFull_co2() {
        return full_co2;
    }

    public void setFull_co2(float full_co2) {
        this.full_co2 = full_co2;
    }

}
