// Stand-in for the Maps SDK's internal fit-bounds update: centres the box and zooms it into width x height less padding.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLngBounds;

class zzaa extends zzv {
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    zzaa(LatLngBounds bounds, int width, int height, int padding) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public CameraPosition zza(CameraPosition current, int viewWidth, int viewHeight) {
        return zza(current, bounds, width, height, padding);
    }

    static CameraPosition zza(CameraPosition current, LatLngBounds bounds, int width, int height, int padding) {
        double west = worldX(bounds.southwest.longitude);
        double spanX = worldX(bounds.northeast.longitude) - west;
        if (spanX < 0) spanX += 1.0;
        double north = worldY(bounds.northeast.latitude);
        double spanY = worldY(bounds.southwest.latitude) - north;
        double unit = worldSize(0);
        // Zoom at which the box just fills the room left inside the padding; a single point gets zoom 21.
        double zoomX = spanX > 0 ? Math.log(Math.max(1, width - 2 * padding) / (spanX * unit)) / Math.log(2) : 21;
        double zoomY = spanY > 0 ? Math.log(Math.max(1, height - 2 * padding) / (spanY * unit)) / Math.log(2) : 21;
        return zza(current, fromWorld((west + spanX / 2) % 1.0, north + spanY / 2), (float) Math.min(zoomX, zoomY));
    }
}
