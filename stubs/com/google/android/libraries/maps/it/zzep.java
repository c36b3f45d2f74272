// Stand-in for the Maps SDK's internal clock object, which the logging setup makes and drops.
package com.google.android.libraries.maps.it;

final class zzep {
    final long zza = System.currentTimeMillis();
}
