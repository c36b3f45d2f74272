// Stand-in for the Maps SDK's internal log event: one event handed to a logger.
package com.google.android.libraries.maps.fu;

public final class zzc {
    private final zzb zza;
    private final byte[] zzb;

    public zzc(zzb logger, byte[] event) { this.zza = logger; this.zzb = event; }
    public void zza() { zza.zza(zzb); }
}
