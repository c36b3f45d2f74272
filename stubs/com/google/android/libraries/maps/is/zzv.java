// Stand-in for the Maps SDK's internal package lookup: the PackageInfo of a package, null when not installed.
package com.google.android.libraries.maps.is;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class zzv {
    private zzv() {
    }

    public static PackageInfo zza(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
