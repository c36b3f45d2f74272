/*
 * Full-screen dialog that displays a lock key, which closes through its continue button.
 * showLockKeyDialog stores the key in the arguments and shows the dialog. onCreateView reads the
 * key back and fills the key text and toolbar title. It then removes the dialog window's title,
 * background and dimming and swallows every key press.
 */
package app.ui.lockkey;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui.DebouncedClickListener;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

public class LockKeyDialog extends DialogFragment {

    @SuppressLint("UseRequireInsteadOfGet")
    public String key;

    public static void showLockKeyDialog(FragmentManager fragmentManager, String key) {
        LockKeyDialog dialogFragment = new LockKeyDialog();
        Bundle bundle = new Bundle();
        // The key travels in the arguments so it survives the fragment being re-created; key_arg
        // is the name onCreateView reads.
        bundle.putString("key_arg", key);
        dialogFragment.setArguments(bundle);
        // Shown under the lock_key_dialog tag; calling this twice adds a second dialog, since
        // nothing checks for an existing one.
        dialogFragment.show(fragmentManager, "lock_key_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FullScreenDialog style is applied in onCreate because setStyle has to run before the
        // dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            key = getArguments().getString("key_arg");
        }
        View view = inflater.inflate(R.layout.dialog_lock_key, container, false);
        ((TextView) view.findViewById(R.id.lockKey)).setText(key);
        ((CenteredToolbar)view.findViewById(R.id.toolbar)).setTitle(R.string.lock_key);
        view.findViewById(R.id.continueBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });

        // When shown with show(), getDialog() is the dialog DialogFragment built before calling
        // onCreateView, so these changes reach the shown window: no title bar, a transparent
        // background and no dimming behind it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Consume every key event so the dialog cannot be closed with Back
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks every event as handled, so keys never reach the dialog's
                // own handling, and the continue button's dismiss is the exit wired here.
                return true;
            }
        });
        return view;
    }
}
