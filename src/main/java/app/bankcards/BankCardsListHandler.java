/*
 * Applies the loaded card list to the cards screen and sets the activity result. On success the
 * adapter's list is replaced and redrawn. An empty list adds the empty_bank_cards label and
 * returns RESULT_OK with no card; otherwise the label view is hidden and the active card goes into
 * the result. Failure shows the errors as a long toast.
 */
package app.bankcards;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Observer;

import java.util.Collection;
import java.util.List;

import app.util.UtilsKt;
import rf.poputi.Data.Models.BankCard;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.BankCards.BankCardsActivity;

public final class BankCardsListHandler implements Observer {
    public final BankCardsActivity activity;

    public BankCardsListHandler(BankCardsActivity bankCardsActivity) {
        this.activity = bankCardsActivity;
    }

    @Override
    public final void onChanged(Object value) {
        BankCardsActivity bankCardsActivity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        if (simpleResponse.isSuccess()) {
            // With no adapter attached the list is not shown, but the result is still set below.
            if (bankCardsActivity.recyclerView.getAdapter() != null) {
                ((CardsAdapter) bankCardsActivity.recyclerView.getAdapter()).cards.clear();
                ((CardsAdapter) bankCardsActivity.recyclerView.getAdapter()).cards.addAll((Collection) simpleResponse.getData());
                ((CardsAdapter) bankCardsActivity.recyclerView.getAdapter()).notifyDataSetChanged();
            }
            if (((List) simpleResponse.getData()).size() == 0) {
                UtilsKt.addRegisteredAtLabel(R.string.empty_bank_cards, bankCardsActivity);
                bankCardsActivity.setResult(Activity.RESULT_OK);
                return;
            }
            if (bankCardsActivity.findViewById(R.id.registeredAtText) != null) {
                // 8 is View.GONE.
                bankCardsActivity.findViewById(R.id.registeredAtText).setVisibility(8);
            }
            // Each active card replaces the previous result, so with two active cards the later
            // one in list order is returned under card_choosed. With no active card, whatever
            // result was set before stays.
            for (BankCard bankCard : (List<BankCard>) simpleResponse.getData()) {
                if (bankCard.isActive()) {
                    bankCardsActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("card_choosed", bankCard));
                }
            }
            return;
        }
        UtilsKt.showLongToast(simpleResponse.getErrors());
    }
}
