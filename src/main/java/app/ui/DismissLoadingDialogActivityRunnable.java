/*
 * Dismisses the loading dialog found under the tag "loading_dialog" in the given activity's
 * support fragment manager, if one is present.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class DismissLoadingDialogActivityRunnable implements Runnable {

    public final AppCompatActivity activity;

    public DismissLoadingDialogActivityRunnable(AppCompatActivity themedActivity) {
        activity = themedActivity;
    }

    @Override
    public void run() {
        DialogFragment f = (LoadingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loading_dialog");
        if (f != null) {
            // Allowing state loss lets this run after the activity has saved its state, where a
            // plain dismiss would throw.
            f.dismissAllowingStateLoss();
        }
    }
}
