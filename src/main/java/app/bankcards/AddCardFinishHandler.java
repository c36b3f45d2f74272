/*
 * Closes the add-card screen with RESULT_OK for the caller when the card response succeeds. On
 * failure it shows the server errors as a long toast and leaves the screen open.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.BankCards.AddBankCardActivity;

public final class AddCardFinishHandler implements Observer {
    public final AddBankCardActivity activity;

    public AddCardFinishHandler(AddBankCardActivity addBankCardActivity) {
        this.activity = addBankCardActivity;
    }

    @Override
    public final void onChanged(Object value) {
        AddBankCardActivity addBankCardActivity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        if (simpleResponse.isSuccess()) {
            // -1 is Activity.RESULT_OK.
            addBankCardActivity.setResult(-1);
            addBankCardActivity.finish();
            return;
        }
        UtilsKt.showLongToast(simpleResponse.getErrors());
    }
}
