/*
 * Creates camera update objects and returns each wrapped in an ObjectWrapper. zza() and zzb() with
 * no arguments return shared static instances. Every other method builds a new update object from
 * its arguments.
 */
package com.google.android.libraries.maps.it;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public final class zzz implements com.google.android.libraries.maps.gu.zzc {
    /**
     * One instance is created when the class loads, and zza() returns it each time, so callers
     * share the same object.
     */
    private static final zzv zza = new zzy();
    /**
     * Shared the same way for zzb(), which returns it each time.
     */
    private static final zzv zzb = new zzad();

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza() {
        return ObjectWrapper.wrap(zza);
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(float zoom) {
        return ObjectWrapper.wrap(new zzac(zoom));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(float xPixel, float yPixel) {
        return ObjectWrapper.wrap(new zzah(xPixel, yPixel));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(float amount, int x, int y) {
        return ObjectWrapper.wrap(new zzae(amount, x, y));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(CameraPosition cameraPosition) {
        return ObjectWrapper.wrap(new zzag(cameraPosition));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(LatLng position) {
        return ObjectWrapper.wrap(new zzaj(position));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(LatLng position, float zoom) {
        return ObjectWrapper.wrap(new zzai(position, zoom));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(LatLngBounds bounds, int padding) {
        // The two-argument bounds form passes only the padding; the four-argument form below also
        // passes width and height.
        return ObjectWrapper.wrap(new zzab(bounds, padding));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zza(LatLngBounds bounds, int width, int height, int padding) {
        return ObjectWrapper.wrap(new zzaa(bounds, width, height, padding));
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zzb() {
        return ObjectWrapper.wrap(zzb);
    }

    @Override // com.google.android.libraries.maps.gu.zzc
    public final IObjectWrapper zzb(float amount) {
        // Unlike zzb(), this overload makes a new zzaf for each amount.
        return ObjectWrapper.wrap(new zzaf(amount));
    }
}
