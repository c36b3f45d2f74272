/*
 * Stores a switch's Boolean under SAVE_PHOTOS in the settings preferences, written in the
 * background by apply; a single stateless INSTANCE is shared.
 */
package app.settings.ui;

import androidx.core.util.Consumer;

import app.util.UtilsKt;

public final class SavePhotosListener implements Consumer {
    public static final SavePhotosListener INSTANCE = new SavePhotosListener();

    @Override
    public final void accept(Object obj) {
        UtilsKt.getSettingsPrefs().edit().putBoolean("SAVE_PHOTOS", ((Boolean) obj).booleanValue())
                .apply();
    }
}
