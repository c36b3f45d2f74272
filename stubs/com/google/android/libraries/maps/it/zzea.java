// Stand-in for the Maps SDK's internal street-view controller factory.
package com.google.android.libraries.maps.it;

import com.google.android.libraries.maps.StreetViewPanoramaOptions;

interface zzea {
    zzdt zza(StreetViewPanoramaOptions options, zzar host, zzf callbacks);
}
