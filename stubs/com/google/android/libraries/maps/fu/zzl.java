// Stand-in for the Maps SDK's internal counters: named counts kept beside a logger.
package com.google.android.libraries.maps.fu;

public final class zzl {
    /** The key under which the counters are known. */
    public static final Object zza = new Object();
    final zzb logger;
    final String name;

    public zzl(zzb logger, String name) { this.logger = logger; this.name = name; }
}
