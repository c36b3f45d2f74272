package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.BankCards.BankCardsActivity.BankCardActivityTarget;

public final class BankCardsRefreshHandler implements Observer {
    public final BankCardActivityTarget activity;

    public BankCardsRefreshHandler(BankCardActivityTarget bankCardActivityTarget) {
        this.activity = bankCardActivityTarget;
    }

    @Override
    public final void onChanged(Object before) {
        BankCardActivityTarget bankCardActivityTarget = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) before;
        // After a successful change the full card list is reloaded. On failure only a short error
        // toast appears and nothing reloads.
        if (simpleResponse.isSuccess()) {
            bankCardActivityTarget.activity.viewModel.loadBankCards();
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
    }
}
