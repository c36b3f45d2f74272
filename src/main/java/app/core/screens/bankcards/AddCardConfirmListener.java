/*
 * Consumer run when the card confirmation dialog is accepted. It ignores its string argument and
 * reads the card data from the activity's presenter instead. It passes the result of
 * presenter.helper.a on presenter.value to the view model, and observes the reply with an
 * AddCardResultHandler bound to the same activity.
 */
package app.core.screens.bankcards;

import androidx.core.util.Consumer;

import app.bankcards.AddCardResultHandler;
import app.ui.state.TextItem;
import rf.poputi.Views.BankCards.AddBankCardActivity;

/**
 * Continue button of the card confirmation dialog. The card helper attached in confirmCard makes
 * the cryptogram with the public id the presenter holds (cloud_key), and the cryptogram is sent to
 * the server as the card token. AddCardResultHandler opens the 3-D Secure dialog when the bank
 * asks for it.
 */
public final class AddCardConfirmListener implements Consumer<String> {
    public final AddBankCardActivity activity;

    public AddCardConfirmListener(AddBankCardActivity addBankCardActivity) {
        this.activity = addBankCardActivity;
    }

    @Override
    public final void accept(String before) {
        // The presenter must be a TextItem with its helper already attached, or the cast or the
        // call throws.
        TextItem presenter = (TextItem) this.activity.presenter;
        // Each accept starts a new request with a new observer, so two confirmations give two
        // requests.
        this.activity.viewModel.requestCloudPayment(presenter.helper.a(presenter.value)).observe(this.activity, new AddCardResultHandler(this.activity));
    }
}
