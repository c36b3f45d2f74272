// Stand-in for the Maps SDK's internal usage logger: writes each logged event to the debug log under its log source; nothing leaves the device.
package com.google.android.libraries.maps.fu;

import android.content.Context;
import android.util.Log;

public final class zzb {
    /** The key under which the logger is known. */
    public static final Object zza_5 = new Object();
    final String logSource;

    public zzb(Context context, String logSource) { this.logSource = logSource; }

    void zza(byte[] event) {
        if (Log.isLoggable("MapsUsage", Log.DEBUG)) {
            Log.d("MapsUsage", logSource + ": event of " + event.length + " bytes");
        }
    }
}
