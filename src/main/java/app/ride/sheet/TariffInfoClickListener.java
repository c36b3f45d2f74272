/*
 * Debounced click handler for a TariffPagerAdapter item; it passes the tariff at its stored index
 * to the adapter listener's onTariffClick, and is skipped while the listener is null.
 */
package app.ride.sheet;

import android.view.View;

import app.ui.DebouncedClickListener;

public class TariffInfoClickListener extends DebouncedClickListener {

    public final TariffPagerAdapter adapter;
    public final int index;

    public TariffInfoClickListener(TariffPagerAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onSafeClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onTariffClick(adapter.tariffs[index]);
        }
    }
}
