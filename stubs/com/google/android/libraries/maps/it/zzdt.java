// Stand-in for the Maps SDK's internal street-view controller: keeps its saved state and run state; shows nothing (its host is its view).
package com.google.android.libraries.maps.it;

import android.os.Bundle;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.libraries.maps.StreetViewPanoramaOptions;

final class zzdt {
    final StreetViewPanoramaOptions zza;
    final zzar zzb;
    final zzf zzc;
    private final Bundle zzd = new Bundle();
    boolean zze;
    boolean zzf;

    zzdt(StreetViewPanoramaOptions options, zzar host, zzf callbacks) {
        this.zza = options;
        this.zzb = host;
        this.zzc = callbacks;
    }

    void zza(Bundle savedState) {
        if (savedState != null) { zzd.putAll(savedState); }
    }

    void zza(com.google.android.libraries.maps.gu.zzal callback) { callback.zza(ObjectWrapper.wrap(this)); }
    void zzb(Bundle outState) { outState.putAll(zzd); }
    void zzg() { zze = true; }
    void zzh() { zze = false; }
    void zzj() { zze = false; zzf = true; }
    Object zzk() { return zzb; }
}
