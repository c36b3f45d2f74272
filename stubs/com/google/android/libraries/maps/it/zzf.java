// Stand-in for the Maps SDK's internal street-view callbacks: only the type the delegate passes on.
package com.google.android.libraries.maps.it;

public interface zzf {
}
