// Stand-in for the Maps SDK's CameraUpdate: wraps the update object the SDK's camera factory made.
package com.google.android.libraries.maps;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdate {
    private final IObjectWrapper zza;

    CameraUpdate(IObjectWrapper remoteObject) { this.zza = remoteObject; }
    IObjectWrapper zza() { return zza; }
}
