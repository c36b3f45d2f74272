// Stand-in for the Maps SDK's internal usage-event queue: events wait in zza until its executor (zzc) runs it, which writes them out.
package com.google.android.libraries.maps.it;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

final class zzek implements Runnable {
    final List<com.google.android.libraries.maps.ji.zza.zza_2.zza_3> zza = new ArrayList<>();
    boolean zzb;
    final Executor zzc;
    private final zzei source;
    private final zzel writer;

    zzek(zzei source, zzel writer, Executor executor) {
        this.source = source;
        this.writer = writer;
        this.zzc = executor;
    }

    @Override
    public void run() {
        List<com.google.android.libraries.maps.ji.zza.zza_2.zza_3> events;
        synchronized (zza) {
            events = new ArrayList<>(zza);
            zza.clear();
            zzb = false;
        }
        for (Object event : events) { writer.zza(source.name + " " + event); }
    }
}
