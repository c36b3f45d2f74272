// Stand-in for the Maps SDK's Projection: the visible region worked out from the camera and the view size (spherical Mercator).
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.it.zzv;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Tilt and bearing are ignored here; in the Maps SDK the visible region follows the tilted,
     * rotated view.
     */
    public VisibleRegion getVisibleRegion() {
        double size = zzv.worldSize(camera.zoom);
        double x = zzv.worldX(camera.target.longitude);
        double y = zzv.worldY(camera.target.latitude);
        double halfWidth = width / 2.0 / size;
        double halfHeight = height / 2.0 / size;
        LatLng southwest;
        LatLng northeast;
        if (halfWidth >= 0.5) {
            // The view is wider than the world: every longitude is in view.
            southwest = new LatLng(zzv.fromWorld(0, y + halfHeight).latitude, -180.0);
            northeast = new LatLng(zzv.fromWorld(0, y - halfHeight).latitude, 179.999999);
        } else {
            southwest = zzv.fromWorld(x - halfWidth + 1.0, y + halfHeight);
            northeast = zzv.fromWorld(x + halfWidth, y - halfHeight);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
