// Stand-in for the Maps SDK's UiSettings: takes the toolbar switch the app sets (nothing is drawn, so it is not kept).
package com.google.android.libraries.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) { }
}
