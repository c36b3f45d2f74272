/*
 * Observer that turns a Boolean loading flag on the settings screen into UtilsKt dialog calls.
 */
package app.settings.ui;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Views.Settings.SettingsActivity;

public final class SettingsLoadingListener implements Observer {
    public final SettingsActivity activity;

    public SettingsLoadingListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsActivity settingsActivity = activity;
        // Unboxing a null value throws NullPointerException, so emitters must always post true or
        // false.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // True shows the loading dialog over the activity; false passes the activity to
        // UtilsKt.postDelayedActivityAction instead.
        if (booleanValue) {
            UtilsKt.setLoadingDialog(settingsActivity);
        } else {
            UtilsKt.postDelayedActivityAction(settingsActivity);
        }
    }
}
