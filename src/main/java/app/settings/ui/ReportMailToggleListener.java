/*
 * Each report-mail switch change asks the activity's view model for a profile update that carries
 * the new value. The reply is observed with the activity as lifecycle owner through a
 * ReportMailResponseListener that remembers the value, so a failure can undo it.
 */
package app.settings.ui;

import androidx.core.util.Consumer;

import rf.poputi.Views.Settings.SettingsActivity;

public final class ReportMailToggleListener implements Consumer {
    public final SettingsActivity activity;

    public ReportMailToggleListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity settingsActivity = activity;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // Only the last argument (report mail flag) is sent
        settingsActivity.viewModel.updateProfile(null, null, null, null, null, null, null, null, Boolean.valueOf(booleanValue)).observe(settingsActivity, new ReportMailResponseListener(settingsActivity, booleanValue));
    }
}
