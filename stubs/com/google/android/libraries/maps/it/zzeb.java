// Stand-in for the Maps SDK's internal default street-view controller factory.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.StreetViewPanoramaOptions;

final class zzeb implements zzea {
    @Override
    public zzdt zza(StreetViewPanoramaOptions options, zzar host, zzf callbacks) { return new zzdt(options, host, callbacks); }
}
