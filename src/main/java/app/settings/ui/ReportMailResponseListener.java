/*
 * Handles the profile update sent when the report-mail switch changes, and remembers the value the
 * switch was set to. On success it stores the flag that the server returned in the User under
 * SEND_RECEIPT. On failure it shows the errors and sets the row at position 3 of the settings
 * adapter to the opposite value, then rebinds that row.
 */
package app.settings.ui;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;
import rf.poputi.Views.Settings.SettingsActivity;

public final class ReportMailResponseListener implements Observer {
    public final SettingsActivity activity;
    public final boolean enabled;

    public ReportMailResponseListener(SettingsActivity settingsActivity, boolean enabled) {
        this.activity = settingsActivity;
        this.enabled = enabled;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsActivity settingsActivity = activity;
        boolean enabled = this.enabled;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            UtilsKt.getSettingsPrefs().edit().putBoolean("SEND_RECEIPT", ((User) simpleResponse.getData()).isReport_mail()).apply();
            return;
        }
        UtilsKt.showShortToast(simpleResponse.getErrors());
        // Request failed: put the switch back to its previous state
        ((SettingsAdapter) settingsActivity.recyclerView.getAdapter()).items.get(3).setValue(!enabled);
        ((SettingsAdapter) settingsActivity.recyclerView.getAdapter()).notifyItemChanged(3);
    }
}
