// Stand-in for the Maps SDK's internal default-marker image (one shared instance).
package com.google.android.libraries.maps.it;

final class zzj {
    private static final zzj INSTANCE = new zzj();

    static zzj zza() { return INSTANCE; }

    @Override
    public String toString() { return "default marker"; }
}
