// Stand-in for the Maps SDK's internal argument check.
package com.google.android.libraries.maps.iq;

public final class zzq {
    private zzq() {
    }

    public static void zzd(boolean expression, String message) {
        if (!expression) { throw new IllegalArgumentException(message); }
    }
}
