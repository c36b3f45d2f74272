// Stand-in for the Maps SDK's internal usage-event writer: hands each event to the logger.
package com.google.android.libraries.maps.it;

import java.nio.charset.Charset;

final class zzel {
    private final com.google.android.libraries.maps.fu.zzb logger;

    zzel(com.google.android.libraries.maps.fu.zzb logger) { this.logger = logger; }

    void zza(Object event) {
        new com.google.android.libraries.maps.fu.zzc(logger, String.valueOf(event).getBytes(Charset.forName("UTF-8"))).zza();
    }
}
