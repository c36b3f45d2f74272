// Stand-in for the Maps SDK's CameraUpdate: wraps the update object the SDK's camera factory made.
package com.google.android.libraries.maps;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdate {
    private final IObjectWrapper remoteObject;

    CameraUpdate(IObjectWrapper remoteObject) { this.remoteObject = remoteObject; }
    IObjectWrapper zza() { return remoteObject; }
}
