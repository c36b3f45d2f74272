// Stand-in for the Maps SDK's internal marker image named by a file path.
package com.google.android.libraries.maps.it;

final class zzk {
    final String pathname;

    zzk(String pathname) { this.pathname = pathname; }

    @Override
    public String toString() { return "file " + pathname; }
}
