package app.instructions;

import j.p.q_2;

import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Views.Instructions.InstructionsActivity;

import app.util.UtilsKt;

public final class LoadingReasonObserver implements q_2 {

    public final InstructionsActivity activity;

    public LoadingReasonObserver(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object o) {
        // The reason must be non-null. It is also passed to the dialog when loading starts.
        LoadingReason reason = (LoadingReason) o;
        if (reason.isLoading()) {
            UtilsKt.showLoadingDialog(activity.getSupportFragmentManager(), reason);
        } else {
            UtilsKt.hideLoadingDialog(activity.getSupportFragmentManager());
        }
    }

}
