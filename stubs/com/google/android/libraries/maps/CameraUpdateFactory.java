// Stand-in for the Maps SDK's CameraUpdateFactory: makes camera updates through the SDK's own factory zzz.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.it.zzz;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final zzz factory = new zzz();

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(factory.zza(latLng, zoom)); }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(factory.zza(bounds, padding));
    }

    /**
     * Package-private here, though public in the Maps SDK.
     */
    static CameraUpdate newLatLng(LatLng latLng) { return new CameraUpdate(factory.zza(latLng)); }
}
