/*
 * Mirrors a loading flag onto the sheet's child fragment manager. True shows the loading dialog
 * fragment and false hands its removal to a delayed action.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.util.UtilsKt;

public final class LoadingObserver implements Observer {
    public final TransportSheetFragment fragment;

    public LoadingObserver(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        Boolean bool = (Boolean) obj;
        Objects.requireNonNull(transportSheetFragment);
        // Unboxing throws if the LiveData ever emits null.
        if (bool) {
            UtilsKt.setLoadingDialogFragment(transportSheetFragment.getChildFragmentManager());
        } else {
            UtilsKt.postDelayedFragmentAction(transportSheetFragment.getChildFragmentManager());
        }
    }
}
