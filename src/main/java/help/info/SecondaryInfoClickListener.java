package help.info;

import android.view.View;

import app.ui.DebouncedClickListener;

/**
 * Debounced click handler that InfoButtonAdapter attaches only when the row has both a secondary
 * view and a secondary button. It runs that button's action, if set, with null.
 */
public class SecondaryInfoClickListener extends DebouncedClickListener {
    public final InfoButtonAdapter adapter;
    public final int position;

    public SecondaryInfoClickListener(InfoButtonAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSafeClick(View v) {
        if (adapter.items.get(position).secondary.action != null) {
            adapter.items.get(position).secondary.action.accept(null);
        }
    }
}
