// Stand-in for the Maps SDK's internal scroll-by update: moves the target by a number of pixels.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;

final class zzah extends zzv {
    private final float xPixel;
    private final float yPixel;

    zzah(float xPixel, float yPixel) { this.xPixel = xPixel; this.yPixel = yPixel; }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) {
        double size = worldSize(current.zoom);
        return zza(current, fromWorld(worldX(current.target.longitude) + xPixel / size,
                worldY(current.target.latitude) + yPixel / size), current.zoom);
    }
}
