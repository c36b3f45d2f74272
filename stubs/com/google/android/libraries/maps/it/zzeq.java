// Stand-in for the Maps SDK's internal counter dispatcher: the counter writer and the executor it runs on.
package com.google.android.libraries.maps.it;

import java.util.concurrent.Executor;

public final class zzeq {
    final zzeo writer;
    final Executor executor;

    zzeq(zzeo writer, Executor executor) { this.writer = writer; this.executor = executor; }
}
