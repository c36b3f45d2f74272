// Stand-in for the Maps SDK's StreetViewPanoramaOptions: only the type the SDK's street-view delegate names.
package com.google.android.libraries.maps;

/**
 * Empty here, unlike the Maps SDK's class, which holds the panorama's settings.
 */
public final class StreetViewPanoramaOptions {
}
