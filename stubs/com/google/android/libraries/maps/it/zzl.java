// Stand-in for the Maps SDK's internal default-marker image tinted to a hue.
package com.google.android.libraries.maps.it;

final class zzl {
    final zzj zza;
    final float zzb;

    zzl(zzj base, float hue) { this.zza = base; this.zzb = hue; }

    @Override
    public String toString() { return zza + " hue " + zzb; }
}
