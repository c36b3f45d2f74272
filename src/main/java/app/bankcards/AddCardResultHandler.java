/*
 * Handles the add-card response, which may ask for a 3DS step. With data, the challenge details
 * are passed on and shown under the tag 3DS. With no data the screen finishes with RESULT_OK, and
 * on failure the errors are toasted.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.CloudPayment3DS;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.BankCards.AddBankCardActivity;

public final class AddCardResultHandler implements Observer {
    public final AddBankCardActivity activity;

    public AddCardResultHandler(AddBankCardActivity addBankCardActivity) {
        this.activity = addBankCardActivity;
    }

    @Override
    public final void onChanged(Object value) {
        AddBankCardActivity addBankCardActivity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        if (simpleResponse.isSuccess() && simpleResponse.getData() != null) {
            z.a.a.b.b.n(((CloudPayment3DS) simpleResponse.getData()).getAcsUrl(), ((CloudPayment3DS) simpleResponse.getData()).getTransactionId(), ((CloudPayment3DS) simpleResponse.getData()).getPaReq()).show(addBankCardActivity.getSupportFragmentManager(), "3DS");
        } else if (!simpleResponse.isSuccess() || simpleResponse.getData() != null) {
            UtilsKt.showLongToast(simpleResponse.getErrors());
        } else {
            addBankCardActivity.setResult(-1);
            addBankCardActivity.finish();
        }
    }
}
