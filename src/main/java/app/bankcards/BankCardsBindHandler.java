/*
 * Observer of the card binding reply on the bank cards screen. It has the same branches as
 * BankCardsActivateHandler but holds the activity directly.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.BankCards.BankCardsActivity;

public final class BankCardsBindHandler implements Observer {
    public final BankCardsActivity activity;

    public BankCardsBindHandler(BankCardsActivity bankCardsActivity) {
        this.activity = bankCardsActivity;
    }

    @Override
    public final void onChanged(Object value) {
        BankCardsActivity bankCardsActivity = this.activity;
        // A null value or a non-SimpleResponse value throws at this cast or at isSuccess, before
        // either branch runs.
        SimpleResponse simpleResponse = (SimpleResponse) value;
        // Success triggers a full card reload through the view model; failure only shows the
        // errors in a short toast.
        if (simpleResponse.isSuccess()) {
            bankCardsActivity.viewModel.loadBankCards();
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
    }
}
