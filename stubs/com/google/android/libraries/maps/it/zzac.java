// Stand-in for the Maps SDK's internal zoom-to update: the given zoom, same target.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;

final class zzac extends zzv {
    private final float zoom;

    zzac(float zoom) { this.zoom = zoom; }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) { return zza(current, current.target, zoom); }
}
