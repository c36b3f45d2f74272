/*
 * Parking or renting area read from JSON: its polygon, id, two flags and a type mapped from the
 * "type" key.
 */
package rf.poputi.Data.Models;

import com.google.gson.annotations.SerializedName;

public class Area {

    public PolyArea area;
    public int area_id;
    public boolean is_parking, is_renting;
    @SerializedName("type")
    public AreaType areaType;

    public PolyArea getArea() {
        return area;
    }

    public AreaType getAreaType() {
        return areaType;
    }

    public int getArea_id() {
        return area_id;
    }

    public double[][] getCoordinates() {
        // Returns the first entry of the polygon's coordinates array; throws if area is null or
        // that array is empty.
        return area.coordinates[0];
    }

    public boolean isParking() {
        return is_parking;
    }

    public boolean isRenting() {
        return is_renting;
    }
}
