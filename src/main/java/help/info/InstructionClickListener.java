/*
 * Opens the instruction page, whose URL comes from string resources, through InfoFragment.openUrl;
 * the argument passed to accept is not used.
 */
package help.info;

import androidx.core.util.Consumer;

import rf.poputi.R;

public final class InstructionClickListener implements Consumer {
    public final InfoFragment fragment;

    public InstructionClickListener(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        fragment.openUrl(fragment.getResources().getString(R.string.instruction_url));
    }
}
