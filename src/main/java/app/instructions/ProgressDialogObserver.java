/*
 * Drives the loading dialog for InstructionsActivity from Boolean updates. True shows the loading
 * dialog fragment, and false schedules a delayed fragment action through UtilsKt.
 */
package app.instructions;

import androidx.lifecycle.Observer;

import rf.poputi.Views.Instructions.InstructionsActivity;

import app.util.UtilsKt;

public final class ProgressDialogObserver implements Observer {

    public final InstructionsActivity activity;

    public ProgressDialogObserver(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        Boolean shown = (Boolean) o;
        // Unboxing a null value here throws NullPointerException.
        if (shown) {
            UtilsKt.setLoadingDialogFragment(activity.getSupportFragmentManager());
        } else {
            UtilsKt.postDelayedFragmentAction(activity.getSupportFragmentManager());
        }
    }

}
