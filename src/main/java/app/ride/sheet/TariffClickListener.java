/*
 * Debounced click handler for one ShortTariffAdapter row; it sends the tariff at its fixed index
 * to the adapter's listener through onInfoClick, and does nothing while no listener is set.
 */
package app.ride.sheet;

import android.view.View;

import app.ui.DebouncedClickListener;

public class TariffClickListener extends DebouncedClickListener {

    public final ShortTariffAdapter adapter;
    public final int index;

    public TariffClickListener(ShortTariffAdapter adapter, int index) {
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
