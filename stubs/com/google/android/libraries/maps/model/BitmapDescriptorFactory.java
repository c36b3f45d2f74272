// Stand-in for the Maps SDK's BitmapDescriptorFactory: makes descriptors through the SDK's own factory zzg.
package com.google.android.libraries.maps.model;

import android.graphics.Bitmap;

import com.google.android.libraries.maps.it.zzg;

public final class BitmapDescriptorFactory {
    private static final zzg factory = new zzg();

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(factory.zza(image)); }
}
