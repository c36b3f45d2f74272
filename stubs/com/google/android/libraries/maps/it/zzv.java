// Stand-in for the Maps SDK's internal camera update: turns a camera position into the next one (spherical Mercator, 256 dp tiles).
package com.google.android.libraries.maps.it;

import android.content.res.Resources;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

public abstract class zzv {
    /** The camera after this update, for a map view of width x height pixels. */
    public abstract CameraPosition zza(CameraPosition current, int width, int height);

    /** Width of the whole world in pixels at this zoom. */
    public static double worldSize(float zoom) {
        return 256.0 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at 180 W. */
    public static double worldX(double longitude) { return (longitude + 180.0) / 360.0; }

    /** Latitude as a fraction of the world height, 0 at the top. */
    public static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    public static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * Math.max(0.0, Math.min(1.0, y))))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    static CameraPosition zza(CameraPosition current, LatLng target, float zoom) {
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
