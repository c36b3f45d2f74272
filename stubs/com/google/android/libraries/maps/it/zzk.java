// Stand-in for the Maps SDK's internal marker image named by a file path.
package com.google.android.libraries.maps.it;

final class zzk {
    final String zza;

    zzk(String pathname) { this.zza = pathname; }

    @Override
    public String toString() { return "file " + zza; }
}
