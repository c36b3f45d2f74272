/*
 * Observes the view model's loading flag for a trips page. True puts up the loading dialog
 * fragment in the page's child fragment manager; false passes that manager to
 * postDelayedFragmentAction.
 */
package app.history;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

public final class LoadingCallback implements Observer {
    public final TripsPageFragment fragment;

    public LoadingCallback(TripsPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean loading = (Boolean) obj;
        if (loading) {
            UtilsKt.setLoadingDialogFragment(this.fragment.getChildFragmentManager());
        } else {
            UtilsKt.postDelayedFragmentAction(this.fragment.getChildFragmentManager());
        }
    }
}
