/*
 * Shows a loading dialog with a reason text and, when the reason has comments, a secondary line
 * that starts at the first comment. With two or more comments, the line moves to the next one
 * every 3.7 seconds and wraps back to the first after the last. The reason comes from the
 * parcelable argument "reason_arg". Each change fades the line out over 750 ms and passes the new
 * text to FadeInTextListener. The dialog has no title, a transparent background and no dimming,
 * and it consumes every key.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.R;

public class LoadingReasonDialogFragment extends DialogFragment {

    /**
     * This must be non-null when onCreateView runs. It is read from the arguments when there are
     * any; otherwise the value already set on the field is used.
     */
    public LoadingReason loadingReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LoadingReasonDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        if (getArguments() != null)
            loadingReason = getArguments().getParcelable("reason_arg");

        View rootView = inflater.inflate(R.layout.dialog_loading_reason, container, false);
        ((TextView) rootView.findViewById(R.id.loadingReasonText)).setText(loadingReason.getReason());

        if (loadingReason.getComments() != null) {

            final TextView secondaryText = rootView.findViewById(R.id.loadingReasonSecondaryText);
            final LoadingReason reason = loadingReason;

            // Comments are string resource ids: the first is passed to setText by id, and later
            // ones are resolved through getString.
            secondaryText.setText(reason.getComments()[0]);

            if (reason.getComments().length > 1) {

                // Cycles through the comments, wrapping around to the first one
                secondaryText.postDelayed(new Runnable() {

                    public int i = 0;

                    @Override
                    public void run() {
                        // The cycle stops once the fragment is no longer attached, since
                        // getResources would then fail and the view is gone.
                        if (!isAdded())
                            return;

                        // With 3 comments the index runs 0, 1, 2, then back to 0. Each run posts
                        // itself again after 3700 ms, the same delay as the first run.
                        if (i + 1 < loadingReason.getComments().length) {
                            i++;
                            fadeOutAndSetText(LoadingReasonDialogFragment.this, secondaryText, getResources().getString(loadingReason.getComments()[i]));
                            secondaryText.postDelayed(this::run, 3400 + 300);
                        } else {
                            i = 0;
                            fadeOutAndSetText(LoadingReasonDialogFragment.this, secondaryText, getResources().getString(loadingReason.getComments()[i]));
                            secondaryText.postDelayed(this::run, 3400 + 300);
                        }
                    }

                }, 3400 + 300);
            }
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().clearFlags((WindowManager.LayoutParams.FLAG_DIM_BEHIND));

        // Returning true consumes every key, back included, so the user cannot close the dialog
        // with a key. It is closed from code, for example by DismissReasonDialogRunnable.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }

        });

        return rootView;
    }

    /**
     * This is static so the repeating Runnable can call it. The fade-out lasts 750 ms, and the
     * listener receives the fragment, the view and the new text.
     */
    public static void fadeOutAndSetText(final LoadingReasonDialogFragment dialog, final TextView textView, final String text) {
        textView.animate()
                .setDuration(750)
                .alpha(0)
                .setListener(new FadeInTextListener(dialog, textView, text))
                .start();
    }
}
