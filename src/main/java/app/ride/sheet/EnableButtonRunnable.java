/*
 * Runnable that calls styleBottomButton with true on its button; SubmitResponseObserver posts one
 * on the button with a delay.
 */
package app.ride.sheet;

import android.widget.Button;

import app.util.UtilsKt;

public class EnableButtonRunnable implements Runnable {
    public final Button button;

    public EnableButtonRunnable(TransportSheetFragment.ActionClickListener instance, Button button) {
        this.button = button;
    }

    @Override
    public void run() {
        UtilsKt.styleBottomButton(button, true);
    }
}
