// Stand-in for the Maps SDK's internal zoom-out update: one zoom level farther.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;

final class zzad extends zzv {
    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) {
        return zza(current, current.target, current.zoom - 1.0f);
    }
}
