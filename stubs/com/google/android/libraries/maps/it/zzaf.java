// Stand-in for the Maps SDK's internal zoom-by update: the zoom changed by an amount, same target.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.model.CameraPosition;

final class zzaf extends zzv {
    private final float amount;

    zzaf(float amount) { this.amount = amount; }

    @Override
    public CameraPosition zza(CameraPosition current, int width, int height) {
        return zza(current, current.target, current.zoom + amount);
    }
}
