/*
 * Click listener that drops clicks arriving within 600 ms of the previous one and passes the rest
 * to the subclass's onSafeClick.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime;

    public abstract void onSafeClick(View v);

    public DebouncedClickListener() {
    }

    @Override
    public final void onClick(View v) {
        long clickTime = SystemClock.uptimeMillis();
        boolean enabled = clickTime - this.lastClickTime > 600;
        // The time is recorded even for dropped clicks, so after the first tap, taps every 500 ms
        // keep being dropped.
        this.lastClickTime = clickTime;
        if (enabled) {
            onSafeClick(v);
        }
    }
}
