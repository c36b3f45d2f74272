// Stand-in for the Maps SDK's internal street-view controller: keeps its saved state and run state; shows nothing (its host is its view).
package com.google.android.libraries.maps.it;

import android.os.Bundle;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.libraries.maps.StreetViewPanoramaOptions;

final class zzdt {
    final StreetViewPanoramaOptions options;
    final zzar host;
    final zzf callbacks;
    private final Bundle savedState = new Bundle();
    boolean running;
    boolean destroyed;

    zzdt(StreetViewPanoramaOptions options, zzar host, zzf callbacks) {
        this.options = options;
        this.host = host;
        this.callbacks = callbacks;
    }

    void zza(Bundle savedInstanceState) {
        if (savedInstanceState != null) { savedState.putAll(savedInstanceState); }
    }

    void zza(com.google.android.libraries.maps.gu.zzal callback) { callback.zza(ObjectWrapper.wrap(this)); }
    void zzb(Bundle outState) { outState.putAll(savedState); }
    void zzg() { running = true; }
    void zzh() { running = false; }
    void zzj() { running = false; destroyed = true; }
    Object zzk() { return host; }
}
