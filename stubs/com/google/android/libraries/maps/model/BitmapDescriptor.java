// Stand-in for the Maps SDK's BitmapDescriptor: wraps the image object the SDK's descriptor factory made.
package com.google.android.libraries.maps.model;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptor {
    private final IObjectWrapper remoteObject;

    public BitmapDescriptor(IObjectWrapper remoteObject) { this.remoteObject = remoteObject; }
    public IObjectWrapper zza() { return remoteObject; }
}
