// Stand-in for the Maps SDK's UiSettings: keeps the toolbar switch the app sets.
package com.google.android.libraries.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) { this.mapToolbarEnabled = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
}
