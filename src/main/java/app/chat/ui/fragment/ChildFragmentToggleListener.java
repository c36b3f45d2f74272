/*
 * Reacts to a Boolean from LiveData: true passes the fragment's child fragment manager to
 * setLoadingDialogFragment, and false passes it to postDelayedFragmentAction.
 */
package app.chat.ui.fragment;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

public final class ChildFragmentToggleListener implements Observer {
    public final ChatFragment fragment;

    public ChildFragmentToggleListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        boolean loading = (Boolean) obj;
        if (loading) {
            UtilsKt.setLoadingDialogFragment(fragment.getChildFragmentManager());
        } else {
            UtilsKt.postDelayedFragmentAction(fragment.getChildFragmentManager());
        }
    }
}
