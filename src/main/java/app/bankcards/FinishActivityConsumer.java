/*
 * Consumer that ignores its argument and finishes the cards activity held by the debt check
 * listener, passed as the dialog's action in DebtCheckDialogHandler.
 */
package app.bankcards;

import androidx.core.util.Consumer;

import rf.poputi.Views.BankCards.BankCardsActivity;

public final class FinishActivityConsumer implements Consumer {
    public final BankCardsActivity.DebtCheckClickListener listener;

    public FinishActivityConsumer(BankCardsActivity.DebtCheckClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object before) {
        this.listener.activity.finish();
    }
}
