/*
 * Debounced click handler that reports only its stored index, not a tariff, to the
 * TariffPagerAdapter listener's onBookClick; each listener in these files answers by
 * smooth-scrolling the carousel there.
 */
package app.ride.sheet;

import android.view.View;

import app.ui.DebouncedClickListener;

public class TariffScrollClickListener extends DebouncedClickListener {

    public final TariffPagerAdapter adapter;
    public final int index;

    public TariffScrollClickListener(TariffPagerAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onSafeClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onBookClick(index);
        }
    }
}
