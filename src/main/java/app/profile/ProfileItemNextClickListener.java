/*
 * Click handler for a row's arrow button that works like the row handler: it reads the item at the
 * captured position and runs its action with a null argument when one is set.
 */
package app.profile;

import android.view.View;

import app.ui.DebouncedClickListener;

public class ProfileItemNextClickListener extends DebouncedClickListener {

    public final ProfileAdapter adapter;
    public final int position;

    @Override
    public void onSafeClick(View v) {
        if (adapter.items.get(position).getAction() != null) {
            adapter.items.get(position).getAction().accept(null);
        }
    }

    public ProfileItemNextClickListener(ProfileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
