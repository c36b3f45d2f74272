/*
 * Click listener whose onSafeClick, declared by DebouncedClickListener, passes null to the stored
 * consumer.
 */
package app.ui;

import android.view.View;

import androidx.core.util.Consumer;

public class ConsumerClickListener extends DebouncedClickListener {

    public final Consumer consumer;

    public ConsumerClickListener(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onSafeClick(View v) {
        consumer.accept(null);
    }
}
