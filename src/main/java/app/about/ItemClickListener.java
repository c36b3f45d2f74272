/*
 * Click handler that SimpleItemAdapter attaches to each row. On click it looks the item up again
 * by its stored position and passes the item's value to the item's consumer; if no consumer is
 * set, it does nothing.
 */
package app.about;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final SimpleItemAdapter adapter;
    public final int position;

    public ItemClickListener(SimpleItemAdapter simpleItemAdapter, int position) {
        this.adapter = simpleItemAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.items.get(this.position).getConsumer() != null) {
            this.adapter.items.get(this.position).getConsumer().accept(this.adapter.items.get(this.position).getValue());
        }
    }
}
