// Stand-in for the Maps SDK's internal street-view delegate interface (what it.zzdy implements): create, resume, pause, destroy, save, start, stop, view.
package com.google.android.libraries.maps.gu;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzas {
    void zza();

    void zza(Bundle bundle);

    void zza(zzal callback);

    void zzb();

    void zzb(Bundle bundle);

    void zzc();

    void zzd();

    IObjectWrapper zze();

    void zzf();

    void zzg();
}
