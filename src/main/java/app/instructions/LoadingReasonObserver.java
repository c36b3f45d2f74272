/*
 * Reacts to LoadingReason updates for InstructionsActivity. While a reason is loading it shows a
 * loading dialog for that reason; otherwise it schedules a delayed fragment refresh through
 * UtilsKt.
 */
package app.instructions;

import androidx.lifecycle.Observer;

import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Views.Instructions.InstructionsActivity;

import app.util.UtilsKt;

public final class LoadingReasonObserver implements Observer {

    public final InstructionsActivity activity;

    public LoadingReasonObserver(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        // The cast assumes the observed data holds LoadingReason values.
        LoadingReason reason = (LoadingReason) o;
        if (reason.isLoading()) {
            UtilsKt.setLoadingReasonDialog(activity.getSupportFragmentManager(), reason);
        } else {
            UtilsKt.postDelayedFragmentRefresh(activity.getSupportFragmentManager());
        }
    }

}
