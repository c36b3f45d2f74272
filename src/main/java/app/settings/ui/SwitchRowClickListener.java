/*
 * Flips the row's switch when the row is tapped, and the switch's own change listener then passes
 * the new state on to the item's consumer.
 */
package app.settings.ui;

import android.view.View;

public class SwitchRowClickListener implements View.OnClickListener {
    public final SettingsAdapter.SettingsViewHolder row;

    public SwitchRowClickListener(SettingsAdapter settingsAdapter, SettingsAdapter.SettingsViewHolder settingsViewHolder) {
        row = settingsViewHolder;
    }

    @Override
    public void onClick(View view) {
        row.switchView.setChecked(true ^ row.switchView.isChecked());
    }
}
