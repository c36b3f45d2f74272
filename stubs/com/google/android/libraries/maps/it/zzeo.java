// Stand-in for the Maps SDK's internal counter writer: holds the counters it writes to.
package com.google.android.libraries.maps.it;

final class zzeo {
    final com.google.android.libraries.maps.fu.zzl counters;

    zzeo(com.google.android.libraries.maps.fu.zzl counters) { this.counters = counters; }
}
