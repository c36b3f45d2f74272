// Stand-in for the Maps SDK's BitmapDescriptor: wraps the image object the SDK's descriptor factory made.
package com.google.android.libraries.maps.model;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptor {
    private final IObjectWrapper zza;

    public BitmapDescriptor(IObjectWrapper remoteObject) { this.zza = remoteObject; }
    public IObjectWrapper zza() { return zza; }
}
