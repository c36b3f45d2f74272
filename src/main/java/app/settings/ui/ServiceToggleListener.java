package app.settings.ui;

import j.p.q_2;

import app.util.UtilsKt;
import rf.poputi.Views.Settings.SettingsActivity;

public final class ServiceToggleListener implements q_2 {
    public final SettingsActivity activity;

    public ServiceToggleListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void a(Object obj) {
        SettingsActivity settingsActivity = activity;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // True shows the loading dialog over the activity; false passes the activity to
        // UtilsKt.postDelayedActivityAction instead.
        if (booleanValue) {
            UtilsKt.showLoadingDialog(settingsActivity);
        } else {
            UtilsKt.postDelayedActivityAction(settingsActivity);
        }
    }
}
