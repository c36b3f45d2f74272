// Stand-in for the Maps SDK's internal marker image made from a bitmap.
package com.google.android.libraries.maps.it;

import android.graphics.Bitmap;

public final class zzn {
    public final Bitmap bitmap;

    zzn(Bitmap bitmap) { this.bitmap = bitmap; }

    @Override
    public String toString() { return "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight(); }
}
