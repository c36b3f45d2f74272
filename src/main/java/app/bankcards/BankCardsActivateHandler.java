/*
 * Observer of the card activation reply. It reaches the activity through the target rather than
 * holding it directly, and casts each value to SimpleResponse.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.BankCards.BankCardsActivity.BankCardActivityTarget;

public final class BankCardsActivateHandler implements Observer {
    public final BankCardActivityTarget target;

    public BankCardsActivateHandler(BankCardActivityTarget bankCardActivityTarget) {
        this.target = bankCardActivityTarget;
    }

    @Override
    public final void onChanged(Object value) {
        // A null value or a non-SimpleResponse value throws here, before either branch runs.
        SimpleResponse simpleResponse = (SimpleResponse) value;
        // Success reloads the whole card list through the view model. Failure shows the errors
        // briefly and leaves the list as it is.
        if (simpleResponse.isSuccess()) {
            this.target.activity.viewModel.loadBankCards();
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
    }
}
