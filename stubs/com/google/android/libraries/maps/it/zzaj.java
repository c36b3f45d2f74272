// Stand-in for the Maps SDK's internal new-target update: same zoom, new target.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

final class zzaj extends zzv {
    private final LatLng position;

    zzaj(LatLng position) { this.position = position; }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) { return zza(current, position, current.zoom); }
}
