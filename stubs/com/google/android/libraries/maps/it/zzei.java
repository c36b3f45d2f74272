// Stand-in for the Maps SDK's internal usage-event source: the context and the name the events are recorded for.
package com.google.android.libraries.maps.it;

import android.content.Context;

final class zzei {
    final Context context;
    final String name;

    zzei(Context context, String name) { this.context = context; this.name = name; }
}
