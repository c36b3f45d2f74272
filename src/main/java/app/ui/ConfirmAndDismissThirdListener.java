/*
 * Click listener that runs the optional callback with a null argument first and dismisses the
 * dialog after it. The dialog must be non-null.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import androidx.core.util.Consumer;

public class ConfirmAndDismissThirdListener implements View.OnClickListener {
    public final Consumer callback;
    public final Dialog dialog;

    public ConfirmAndDismissThirdListener(Consumer callBack, Dialog dialog) {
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
