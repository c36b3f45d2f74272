// Stand-in for the Maps SDK's internal zoom-by-with-focus update: zooms keeping the point under (x, y) in place.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;

final class zzae extends zzv {
    private final float amount;
    private final int x;
    private final int y;

    zzae(float amount, int x, int y) {
        this.amount = amount;
        this.x = x;
        this.y = y;
    }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) {
        float zoom = current.zoom + amount;
        double before = worldSize(current.zoom);
        double after = worldSize(zoom);
        double dx = x - width / 2.0;
        double dy = y - height / 2.0;
        double focusX = worldX(current.target.longitude) + dx / before;
        double focusY = worldY(current.target.latitude) + dy / before;
        return zza(current, fromWorld(focusX - dx / after, focusY - dy / after), zoom);
    }
}
