// Stand-in for the Maps SDK's internal bitmap-descriptor factory interface (what it.zzg implements).
package com.google.android.libraries.maps.gv;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzb {
    IObjectWrapper zza();

    IObjectWrapper zza(float hue);

    IObjectWrapper zza(int color);

    IObjectWrapper zza(Bitmap bitmap);

    IObjectWrapper zza(String assetName);

    IObjectWrapper zzb(String pathname);

    IObjectWrapper zzc(String hexString);
}
