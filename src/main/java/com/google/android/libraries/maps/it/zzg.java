/*
 * Builds marker icon descriptors and returns each one wrapped in an ObjectWrapper. One method per
 * source kind (default, hue, color, bitmap, asset, path, hex string) passes its argument to a
 * matching descriptor class.
 */
package com.google.android.libraries.maps.it;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class zzg implements com.google.android.libraries.maps.gv.zzb {
    @Override // com.google.android.libraries.maps.gv.zzb
    public final IObjectWrapper zza() {
        // Wraps the zzj.zza() result directly, with no new object created.
        return ObjectWrapper.wrap(zzj.zza());
    }

    @Override // com.google.android.libraries.maps.gv.zzb
    public final IObjectWrapper zza(float hue) {
        // Pairs the zzj.zza() result with the given hue in a new zzl.
        return ObjectWrapper.wrap(new zzl(zzj.zza(), hue));
    }

    @Override // com.google.android.libraries.maps.gv.zzb
    public final IObjectWrapper zza(int color) {
        // The color int goes unchanged to zzo.
        return ObjectWrapper.wrap(new zzo(color));
    }

    @Override // com.google.android.libraries.maps.gv.zzb
    public final IObjectWrapper zza(Bitmap bitmap) {
        return ObjectWrapper.wrap(new zzn(bitmap));
    }

    @Override // com.google.android.libraries.maps.gv.zzb
    public final IObjectWrapper zza(String assetName) {
        return ObjectWrapper.wrap(new zzi(assetName));
    }

    @Override // com.google.android.libraries.maps.gv.zzb
    public final IObjectWrapper zzb(String pathname) {
        return ObjectWrapper.wrap(new zzk(pathname));
    }

    @Override // com.google.android.libraries.maps.gv.zzb
    public final IObjectWrapper zzc(String hexString) {
        // The hex string goes unchanged to zzp; this class does no parsing here.
        return ObjectWrapper.wrap(new zzp(hexString));
    }
}
