/*
 * Wraps a street view panorama controller and passes lifecycle calls through to it, building the
 * controller from the options, view host and callbacks once zza(Bundle) runs. Until zza(Bundle)
 * runs, the controller field is null, so every other call except callback registration needs
 * zza(Bundle) first. The zzh flag lets zzf run the controller's zzg early on SDK levels above 23.
 * While that flag is set, zza() and zzb() skip their calls, and zzg() clears it.
 */
package com.google.android.libraries.maps.it;

import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.libraries.maps.StreetViewPanoramaOptions;

public final class zzdy implements com.google.android.libraries.maps.gu.zzas {
    /**
     * Shared default factory that the public constructor uses to build controllers.
     */
    private static final zzea zza = new zzeb();
    private zzdt zzb;
    private final zzea zzf;
    private final StreetViewPanoramaOptions zzc;
    /**
     * SDK level captured at construction; only zzf reads it, comparing it against 23.
     */
    private final int zzg;
    /**
     * True only between a zzf that took effect and the next zzg; while true, zza() and zzb() do
     * not forward.
     */
    private boolean zzh;
    private final zzar zzd;
    private final zzf zze;

    public zzdy(StreetViewPanoramaOptions streetViewPanoramaOptions, zzar viewHost, zzf streetViewCallbacks) {
        this(streetViewPanoramaOptions, viewHost, streetViewCallbacks, zza, Build.VERSION.SDK_INT);
    }

    /**
     * Takes the factory and SDK level as parameters; null options become a default
     * StreetViewPanoramaOptions.
     */
    private zzdy(StreetViewPanoramaOptions streetViewPanoramaOptions, zzar viewHost, zzf streetViewCallbacks, zzea controllerFactory, int i) {
        this.zzc = streetViewPanoramaOptions == null ? new StreetViewPanoramaOptions() : streetViewPanoramaOptions;
        this.zzd = viewHost;
        this.zze = streetViewCallbacks;
        this.zzf = controllerFactory;
        this.zzg = i;
        this.zzh = false;
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zza() {
        // Skipped when zzf has already called the controller's zzg, so zzg is not called a second
        // time.
        if (!this.zzh) {
            this.zzb.zzg();
        }
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zza(Bundle bundle) {
        // The host's zzb runs before the controller is built from that host.
        this.zzd.zzb();
        this.zzb = this.zzf.zza(this.zzc, this.zzd, this.zze);
        this.zzb.zza(bundle);
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zza(com.google.android.libraries.maps.gu.zzal onStreetViewPanoramaReadyCallback) {
        zzdt streetViewPanoramaController = this.zzb;
        // The null check makes a callback registered before zza(Bundle) a no-op instead of a
        // crash.
        if (streetViewPanoramaController != null) {
            streetViewPanoramaController.zza(onStreetViewPanoramaReadyCallback);
        }
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zzb() {
        if (!this.zzh) {
            this.zzb.zzh();
        }
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zzb(Bundle bundle) {
        this.zzb.zzb(bundle);
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zzc() {
        // The controller's zzj runs before the host's zza, the reverse of the order in
        // zza(Bundle).
        this.zzb.zzj();
        this.zzd.zza();
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zzd() {
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final IObjectWrapper zze() {
        return ObjectWrapper.wrap(this.zzb.zzk());
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zzf() {
        // With SDK level 24 the flag is set and zzg is called; at 23 or below nothing happens and
        // zza()/zzb() keep forwarding.
        if (this.zzg > 23) {
            this.zzh = true;
            this.zzb.zzg();
        }
    }

    @Override // com.google.android.libraries.maps.gu.zzas
    public final void zzg() {
        // Acts only if zzf set the flag, so with SDK 23 or lower this method does nothing.
        if (this.zzh) {
            this.zzh = false;
            this.zzb.zzh();
        }
    }
}
