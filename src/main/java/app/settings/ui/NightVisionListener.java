package app.settings.ui;

import app.util.UtilsKt;
import rf.poputi.Views.Settings.SettingsActivity;

public final class NightVisionListener implements j.i.i.b {
    public final SettingsActivity activity;

    public NightVisionListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity settingsActivity = activity;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // The choice is stored before it becomes the default night mode, and only then is e().b()
        // called.
        UtilsKt.getSettingsPrefs().edit().putBoolean("NIGHT_VISION", booleanValue).apply();
        UtilsKt.setDefaultNightMode2(booleanValue);
        settingsActivity.e().b();
    }
}
