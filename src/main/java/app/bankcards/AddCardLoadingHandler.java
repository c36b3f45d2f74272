/*
 * Observer of a Boolean loading flag for the add-card screen. Each change is forwarded to a
 * UtilsKt helper, with the activity as the argument.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Views.BankCards.AddBankCardActivity;

/**
 * Mirrors a loading flag: true shows the loading dialog, and false hands the activity to
 * postDelayedActivityAction.
 */
public final class AddCardLoadingHandler implements Observer {
    public final AddBankCardActivity activity;

    public AddCardLoadingHandler(AddBankCardActivity addBankCardActivity) {
        this.activity = addBankCardActivity;
    }

    @Override
    public final void onChanged(Object value) {
        AddBankCardActivity addBankCardActivity = this.activity;
        // A null emission throws NullPointerException at booleanValue, so the flag must always
        // carry true or false.
        Boolean bool = (Boolean) value;
        if (bool.booleanValue()) {
            UtilsKt.setLoadingDialog(addBankCardActivity);
        } else if (!bool.booleanValue()) {
            UtilsKt.postDelayedActivityAction(addBankCardActivity);
        }
    }
}
