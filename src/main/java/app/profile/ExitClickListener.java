/*
 * Consumer for the exit menu entry that asks for confirmation before logging out. It shows an
 * alert dialog whose positive button hands off to LogoutDialogListener. The negative button has no
 * listener, so it only dismisses the dialog.
 */
package app.profile;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import rf.poputi.R;

public final class ExitClickListener implements Consumer {
    public final ProfileFragment fragment;

    public ExitClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        ProfileFragment fragment = this.fragment;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.exit);
        builder.setMessage(R.string.exit_sure);
        builder.setPositiveButton(R.string.exit_just, new LogoutDialogListener(fragment));
        builder.setNegativeButton(R.string.cancel_dialog, null);
        builder.show();
    }
}
