/*
 * Observer of a Boolean loading flag. It passes the bank cards activity to a UtilsKt helper on
 * every change.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Views.BankCards.BankCardsActivity;

/**
 * Same loading-flag handling as AddCardLoadingHandler, for the bank cards list screen.
 */
public final class BankCardsLoadingHandler implements Observer {
    public final BankCardsActivity activity;

    public BankCardsLoadingHandler(BankCardsActivity bankCardsActivity) {
        this.activity = bankCardsActivity;
    }

    @Override
    public final void onChanged(Object value) {
        BankCardsActivity bankCardsActivity = this.activity;
        // A null value throws NullPointerException at booleanValue, so emitters must always post
        // true or false.
        Boolean bool = (Boolean) value;
        if (bool.booleanValue()) {
            UtilsKt.setLoadingDialog(bankCardsActivity);
        } else if (!bool.booleanValue()) {
            UtilsKt.postDelayedActivityAction(bankCardsActivity);
        }
    }
}
