/*
 * Holds a three-level coordinate array and exposes only its first element.
 */
package rf.poputi.Data.Models;

public class PolyArea {

    public double[][][] coordinates;

    public double[][] getCoordinates() {
        return coordinates[0];
    }
}
