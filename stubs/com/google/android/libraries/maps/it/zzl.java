// Stand-in for the Maps SDK's internal default-marker image tinted to a hue.
package com.google.android.libraries.maps.it;

final class zzl {
    final zzj base;
    final float hue;

    zzl(zzj base, float hue) { this.base = base; this.hue = hue; }

    @Override
    public String toString() { return base + " hue " + hue; }
}
