/*
 * Starts SupportActivity from the fragment's context when the support button is clicked. Unlike
 * the other info buttons, it opens no URL, and it ignores the argument.
 */
package help.info;

import android.content.Intent;

import androidx.core.util.Consumer;

import rf.poputi.Views.Support.SupportActivity;

public final class SupportClickListener implements Consumer {
    public final InfoFragment fragment;

    public SupportClickListener(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        fragment.startActivity(new Intent(fragment.getContext(), SupportActivity.class));
    }
}
