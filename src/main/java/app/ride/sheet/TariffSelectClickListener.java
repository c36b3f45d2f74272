/*
 * Debounced click handler that passes the tariff at its stored index to the TariffPagerAdapter
 * listener's onInfoClick, which in PaymentTariffListener requests booking or renting; nothing
 * happens without a listener.
 */
package app.ride.sheet;

import android.view.View;

import app.ui.DebouncedClickListener;

public class TariffSelectClickListener extends DebouncedClickListener {

    public final TariffPagerAdapter adapter;
    public final int index;

    public TariffSelectClickListener(TariffPagerAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onSafeClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onInfoClick(adapter.tariffs[index]);
        }
    }
}
