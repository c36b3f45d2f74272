// Stand-in for the Maps SDK's internal zoom-in update: one zoom level closer.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;

final class zzy extends zzv {
    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) {
        return zza(current, current.target, current.zoom + 1.0f);
    }
}
