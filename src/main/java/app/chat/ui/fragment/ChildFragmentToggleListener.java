package app.chat.ui.fragment;

import j.p.q_2;

import app.util.UtilsKt;

public final class ChildFragmentToggleListener implements q_2 {
    public final ChatFragment fragment;

    public ChildFragmentToggleListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void a(Object obj) {
        ChatFragment chatFragment = fragment;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // True shows the loading dialog in the child fragment manager; false passes that manager
        // to postDelayedFragmentAction.
        if (booleanValue) {
            UtilsKt.showLoadingDialogFragment(chatFragment.getChildFragmentManager());
        } else {
            UtilsKt.postDelayedFragmentAction(chatFragment.getChildFragmentManager());
        }
    }
}
