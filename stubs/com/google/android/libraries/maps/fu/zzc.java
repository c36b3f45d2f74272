// Stand-in for the Maps SDK's internal log event: one event handed to a logger.
package com.google.android.libraries.maps.fu;

public final class zzc {
    private final zzb logger;
    private final byte[] event;

    public zzc(zzb logger, byte[] event) { this.logger = logger; this.event = event; }
    public void zza() { logger.zza(event); }
}
