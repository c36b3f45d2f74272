/*
 * Click listener that runs the optional callback with a null argument and then dismisses the
 * dialog. The callback always runs before dismissal, and the dialog must not be null.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import androidx.core.util.Consumer;

public class ConfirmAndDismissAltListener implements View.OnClickListener {
    public final Consumer callback;
    public final Dialog dialog;

    public ConfirmAndDismissAltListener(Consumer callBack, Dialog dialog) {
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
