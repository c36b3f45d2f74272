/*
 * Click listener that runs the given consumer with a null argument on each click, and does nothing
 * when the consumer is null.
 */
package app.ui;

import android.view.View;

import androidx.core.util.Consumer;

public class CallbackClickListener implements View.OnClickListener {
    public final Consumer callback;

    public CallbackClickListener(Consumer callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (this.callback != null) {
            this.callback.accept(null);
        }
    }
}
