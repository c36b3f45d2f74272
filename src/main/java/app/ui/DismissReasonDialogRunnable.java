/*
 * Dismisses the loading-reason dialog found under the tag "loading_reason_dialog", if one is
 * present.
 */
package app.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DismissReasonDialogRunnable implements Runnable {

    public final FragmentManager fragmentManager;

    public DismissReasonDialogRunnable(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void run() {
        // A fragment under this tag must be a LoadingReasonDialogFragment or the cast throws.
        // Dismissal allows state loss, so it also works after state is saved.
        DialogFragment f = (LoadingReasonDialogFragment) fragmentManager.findFragmentByTag("loading_reason_dialog");
        if (f != null) {
            f.dismissAllowingStateLoss();
        }
    }
}
