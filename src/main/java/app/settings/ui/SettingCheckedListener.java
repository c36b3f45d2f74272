/*
 * Forwards a switch's new checked state as a Boolean to the consumer of the item at the bound
 * position, and items without a consumer ignore it. SettingsAdapter attaches it after restoring
 * the state, so it runs only on later changes.
 */
package app.settings.ui;

import android.widget.CompoundButton;

public class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsAdapter adapter;
    public final int position;

    public SettingCheckedListener(SettingsAdapter settingsAdapter, int position) {
        adapter = settingsAdapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (adapter.items.get(position).getConsumer() != null) {
            adapter.items.get(position).getConsumer().accept(Boolean.valueOf(isChecked));
        }
    }
}
