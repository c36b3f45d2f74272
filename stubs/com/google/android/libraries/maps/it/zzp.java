// Stand-in for the Maps SDK's internal marker image named by a resource hex string.
package com.google.android.libraries.maps.it;

final class zzp {
    final String hexString;

    zzp(String hexString) { this.hexString = hexString; }

    @Override
    public String toString() { return "resource " + hexString; }
}
