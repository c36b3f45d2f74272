// Stand-in for the Maps SDK's internal "street-view panorama ready" callback.
package com.google.android.libraries.maps.gu;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzal {
    void zza(IObjectWrapper panorama);
}
