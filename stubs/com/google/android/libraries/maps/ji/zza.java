// Stand-in for the Maps SDK's internal usage-event types: only the event type (zza_2.zza_3) the event queue holds.
package com.google.android.libraries.maps.ji;

public final class zza {
    private zza() {
    }

    public static final class zza_2 {
        private zza_2() {
        }

        public static final class zza_3 {
        }
    }
}
