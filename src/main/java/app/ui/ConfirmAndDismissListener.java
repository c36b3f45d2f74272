/*
 * On click, calls the callback with null if one was given, then dismisses the dialog. The dialog
 * is required and is dismissed only after the callback returns.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import androidx.core.util.Consumer;

public class ConfirmAndDismissListener implements View.OnClickListener {
    public final Consumer callback;
    public final Dialog dialog;

    public ConfirmAndDismissListener(Consumer callBack, Dialog dialog) {
        this.callback = callBack;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.callback != null) {
            this.callback.accept(null);
        }

        this.dialog.dismiss();
    }
}
