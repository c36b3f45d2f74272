// Stand-in for the Maps SDK's internal marker image of one colour.
package com.google.android.libraries.maps.it;

final class zzo {
    final int color;

    zzo(int color) { this.color = color; }

    @Override
    public String toString() { return "colour #" + Integer.toHexString(color); }
}
