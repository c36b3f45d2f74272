/*
 * Row click handler that reads the adapter's item at the captured position when clicked and runs
 * its action with a null argument; an item without an action does nothing.
 */
package app.profile;

import android.view.View;

import app.ui.DebouncedClickListener;

public class ProfileItemClickListener extends DebouncedClickListener {

    public final ProfileAdapter adapter;
    public final int position;

    @Override
    public void onSafeClick(View v) {
        if (adapter.items.get(position).getAction() != null) {
            adapter.items.get(position).getAction().accept(null);
        }
    }

    public ProfileItemClickListener(ProfileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
