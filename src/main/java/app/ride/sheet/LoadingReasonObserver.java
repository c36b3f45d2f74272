/*
 * LiveData observer for the sheet fragment's LoadingReason values. While a reason reports loading,
 * it is passed to setLoadingReasonDialog on the fragment's child fragment manager; otherwise
 * postDelayedFragmentRefresh is called on that same manager.
 */
package app.ride.sheet;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import rf.poputi.Data.Models.LoadingReason;

import app.util.UtilsKt;

public final class LoadingReasonObserver implements Observer {
    public final TransportSheetFragment fragment;

    public LoadingReasonObserver(TransportSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        Fragment fragment = this.fragment;
        // The cast throws ClassCastException if the observed data emits any other type, and a null
        // value fails at isLoading.
        LoadingReason reason = (LoadingReason) o;
        if (reason.isLoading()) {
            UtilsKt.setLoadingReasonDialog(fragment.getChildFragmentManager(), reason);
        } else {
            UtilsKt.postDelayedFragmentRefresh(fragment.getChildFragmentManager());
        }
    }
}
