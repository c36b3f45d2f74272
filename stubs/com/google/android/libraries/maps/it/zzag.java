// Stand-in for the Maps SDK's internal new-camera-position update.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;

final class zzag extends zzv {
    private final CameraPosition cameraPosition;

    zzag(CameraPosition cameraPosition) { this.cameraPosition = cameraPosition; }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) { return cameraPosition; }
}
