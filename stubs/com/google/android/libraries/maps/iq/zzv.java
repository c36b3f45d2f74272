// Stand-in for the Maps SDK's internal executors: a single background thread with the given name.
package com.google.android.libraries.maps.iq;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class zzv {
    private zzv() {
    }

    public static ExecutorService zzd(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
