package app.bankcards;

import app.util.UtilsKt;
import rf.poputi.Views.BankCards.BankCardsActivity;

/**
 * Same loading-flag handling as BankCardDebtHandler, for the bank cards list screen.
 */
public final class BankCardsDebtHandler implements j.p.q_2 {
    public final BankCardsActivity activity;

    public BankCardsDebtHandler(BankCardsActivity bankCardsActivity) {
        this.activity = bankCardsActivity;
    }

    @Override
    public final void a(Object before) {
        BankCardsActivity bankCardsActivity = this.activity;
        Boolean bool = (Boolean) before;
        if (bool.booleanValue()) {
            UtilsKt.showLoadingDialog(bankCardsActivity);
        } else if (!bool.booleanValue()) {
            UtilsKt.postDelayedActivityAction(bankCardsActivity);
        }
    }
}
