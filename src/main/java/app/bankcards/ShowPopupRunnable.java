/*
 * Shows the add-card screen's progress popup over its root view with a transparent background, at
 * gravity 0 and offset 0,0. It does nothing if the popup is already showing or the root view has
 * no window token yet.
 */
package app.bankcards;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import app.ui.KeyboardAwarePopupWindow;
import rf.poputi.Views.BankCards.AddBankCardActivity;

public final class ShowPopupRunnable implements Runnable {
    public final AddBankCardActivity activity;

    public ShowPopupRunnable(AddBankCardActivity addBankCardActivity) {
        this.activity = addBankCardActivity;
    }

    @Override
    public final void run() {
        KeyboardAwarePopupWindow keyboardAwarePopupWindow = this.activity.progressDialog;
        // A popup needs an attached window to show in, which the window token check covers, and
        // the isShowing check stops a second run from showing it twice.
        if (!keyboardAwarePopupWindow.isShowing() && keyboardAwarePopupWindow.rootView.getWindowToken() != null) {
            keyboardAwarePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            keyboardAwarePopupWindow.showAtLocation(keyboardAwarePopupWindow.rootView, 0, 0, 0);
        }
    }
}
