/*
 * Shows a message dialog when the debt check request succeeds, and the dialog's button closes the
 * cards screen through FinishActivityConsumer. A failure shows the errors as a long toast instead.
 */
package app.bankcards;

import android.graphics.Color;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.BankCards.BankCardsActivity;

public final class DebtCheckDialogHandler implements Observer {
    public final BankCardsActivity.DebtCheckClickListener listener;

    public DebtCheckDialogHandler(BankCardsActivity.DebtCheckClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onChanged(Object value) {
        BankCardsActivity.DebtCheckClickListener listener = this.listener;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        if (simpleResponse.isSuccess()) {
            // The title, description, button text and icon come from resources, the false flag is
            // passed unchanged, and the last argument is the colour parsed from the hex string.
            UtilsKt.showMessageDialog(listener.activity, listener.activity.getResources().getString(R.string.debt_is_checking), listener.activity.getResources().getString(R.string.debt_desr), listener.activity.getResources().getString(R.string.continue_message), listener.activity.getResources().getDrawable(R.drawable.ic_debt_check), new FinishActivityConsumer(listener), false, Color.parseColor("#11BD6A"));
        } else {
            UtilsKt.showLongToast(simpleResponse.getErrors());
        }
    }
}
