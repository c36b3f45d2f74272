/*
 * After a card change response, asks the view model to reload the cards on success or shows the
 * errors as a short toast. It reaches the view model through the target's activity.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.BankCards.BankCardsActivity.BankCardActivityTarget;

public final class BankCardsRefreshHandler implements Observer {
    public final BankCardActivityTarget target;

    public BankCardsRefreshHandler(BankCardActivityTarget bankCardActivityTarget) {
        this.target = bankCardActivityTarget;
    }

    @Override
    public final void onChanged(Object value) {
        SimpleResponse simpleResponse = (SimpleResponse) value;
        if (simpleResponse.isSuccess()) {
            this.target.activity.viewModel.loadBankCards();
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
    }
}
