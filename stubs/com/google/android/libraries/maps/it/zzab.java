// Stand-in for the Maps SDK's internal fit-bounds update sized by the map view itself.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLngBounds;

final class zzab extends zzv {
    private final LatLngBounds bounds;
    private final int padding;

    zzab(LatLngBounds bounds, int padding) { this.bounds = bounds; this.padding = padding; }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) {
        return zzaa.zza(current, bounds, width, height, padding);
    }
}
