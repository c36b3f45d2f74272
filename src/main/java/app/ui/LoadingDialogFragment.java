/*
 * DialogFragment that builds its whole view in code: a FrameLayout holding a centred,
 * indeterminate ProgressBar. onCreate sets the style and makes the dialog non-cancellable before
 * any dialog exists. onCreateView then clears the window background, so only the spinner shows
 * over the screen.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import rf.poputi.R;

/**
 * Plain loading dialog: an indeterminate progress on a transparent window. It cannot be cancelled
 * by the user; UtilsKt shows it under the tag "loading_dialog" and the Dismiss*Runnable classes
 * dismiss it under the same tag.
 */
public class LoadingDialogFragment extends DialogFragment {

    /**
     * Public no-argument constructor, which the fragment manager needs to recreate the fragment
     * after a configuration change or a process restart.
     */
    public LoadingDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoadingReasonDialogStyle);
        // Blocks both back presses and outside touches, so the dialog goes away only through a
        // dismiss call.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Window window = getDialog().getWindow();
        // A fully transparent colour replaces the window background that the style provides.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return root;
    }
}
