/*
 * Stores a switch's Boolean under SHOW_HINTS in the settings preferences, and apply writes it in
 * the background. One shared INSTANCE is enough because the listener keeps no state.
 */
package app.settings.ui;

import androidx.core.util.Consumer;

import app.util.UtilsKt;

public final class HintsToggleListener implements Consumer {
    public static final HintsToggleListener INSTANCE = new HintsToggleListener();

    @Override
    public final void accept(Object obj) {
        UtilsKt.getSettingsPrefs().edit().putBoolean("SHOW_HINTS", ((Boolean) obj).booleanValue())
                .apply();
    }
}
