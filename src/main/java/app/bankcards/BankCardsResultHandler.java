/*
 * Handles a card response on the cards screen that may require 3DS. A success with an acs URL
 * passes on the challenge details and shows the result under the tag 3DS, other successes reload
 * the cards, and failures toast the errors.
 */
package app.bankcards;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.CloudPayment3DS;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.BankCards.BankCardsActivity;

public final class BankCardsResultHandler implements Observer {
    public final BankCardsActivity activity;

    public BankCardsResultHandler(BankCardsActivity bankCardsActivity) {
        this.activity = bankCardsActivity;
    }

    @Override
    public final void onChanged(Object value) {
        BankCardsActivity bankCardsActivity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        if (!simpleResponse.isSuccess() || simpleResponse.getData() == null) {
            // Inside the outer branch any success has null data, so only failures toast, and a
            // success with no data falls through to the reload.
            if (!simpleResponse.isSuccess() || simpleResponse.getData() != null) {
                UtilsKt.showLongToast(simpleResponse.getErrors());
                return;
            }
        } else if (((CloudPayment3DS) simpleResponse.getData()).getAcsUrl() != null) {
            z.a.a.b.b.n(((CloudPayment3DS) simpleResponse.getData()).getAcsUrl(), ((CloudPayment3DS) simpleResponse.getData()).getTransactionId(), ((CloudPayment3DS) simpleResponse.getData()).getPaReq()).show(bankCardsActivity.getSupportFragmentManager(), "3DS");
            return;
        }
        bankCardsActivity.viewModel.loadBankCards();
    }
}
