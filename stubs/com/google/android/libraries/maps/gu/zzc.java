// Stand-in for the Maps SDK's internal camera-update factory interface (what it.zzz implements).
package com.google.android.libraries.maps.gu;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public interface zzc {
    IObjectWrapper zza();

    IObjectWrapper zza(float zoom);

    IObjectWrapper zza(float xPixel, float yPixel);

    IObjectWrapper zza(float amount, int x, int y);

    IObjectWrapper zza(CameraPosition cameraPosition);

    IObjectWrapper zza(LatLng position);

    IObjectWrapper zza(LatLng position, float zoom);

    IObjectWrapper zza(LatLngBounds bounds, int padding);

    IObjectWrapper zza(LatLngBounds bounds, int width, int height, int padding);

    IObjectWrapper zzb();

    IObjectWrapper zzb(float amount);
}
