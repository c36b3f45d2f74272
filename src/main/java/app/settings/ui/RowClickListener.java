/*
 * Handles taps on rows without a switch by running the consumer of the item at the position
 * captured at bind time, passing null because there is no on/off value.
 */
package app.settings.ui;

import android.view.View;

public class RowClickListener implements View.OnClickListener {
    public final SettingsAdapter adapter;
    public final int position;

    public RowClickListener(SettingsAdapter settingsAdapter, int position) {
        adapter = settingsAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.items.get(position).getConsumer() != null) {
            adapter.items.get(position).getConsumer().accept(null);
        }
    }
}
