package app.settings.ui;

import androidx.core.util.Consumer;

import app.util.UtilsKt;
import rf.poputi.Views.Settings.SettingsActivity;

public final class NightVisionListener implements Consumer {
    public final SettingsActivity activity;

    public NightVisionListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity settingsActivity = activity;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // The choice is stored before it becomes the default night mode, and only then is
        // applyDayNight() called.
        UtilsKt.getSettingsPrefs().edit().putBoolean("NIGHT_VISION", booleanValue).apply();
        UtilsKt.applyNightMode(booleanValue);
        settingsActivity.getDelegate().applyDayNight();
    }
}
