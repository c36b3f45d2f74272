// Stand-in for the Maps SDK's internal marker image of one colour.
package com.google.android.libraries.maps.it;

final class zzo {
    final int zza;

    zzo(int color) { this.zza = color; }

    @Override
    public String toString() { return "colour #" + Integer.toHexString(zza); }
}
