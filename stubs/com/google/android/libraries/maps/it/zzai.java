// Stand-in for the Maps SDK's internal new-target-and-zoom update.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

final class zzai extends zzv {
    private final LatLng position;
    private final float zoom;

    zzai(LatLng position, float zoom) { this.position = position; this.zoom = zoom; }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) { return zza(current, position, zoom); }
}
