// Stand-in for the Maps SDK's internal log-level check.
package com.google.android.libraries.maps.iq;

import android.util.Log;

public final class zzl {
    private zzl() {
    }

    public static boolean zza(String tag, int level) { return Log.isLoggable(tag, level); }
}
