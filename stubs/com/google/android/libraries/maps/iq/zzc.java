// Stand-in for the Maps SDK's internal device flags: tablet (zza) and wearable (zzh), read from the system configuration.
package com.google.android.libraries.maps.iq;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class zzc {
    public static final boolean zza = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    public static final boolean zzh = (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH;

    private zzc() {
    }
}
