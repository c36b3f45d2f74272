// Stand-in for the Maps SDK's internal street-view host: told when a panorama starts (zzb) and ends (zza) in it.
package com.google.android.libraries.maps.it;

public interface zzar {
    void zza();

    void zzb();
}
