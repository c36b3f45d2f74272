/*
 * Opens the bank cards screen from the transport sheet and ignores the value it is given.
 * RentResultObserver uses it as the add-card action of its error toast.
 */
package app.transport.sheet;

import android.content.Intent;

import androidx.core.util.Consumer;

import java.util.Objects;

import rf.poputi.Views.BankCards.BankCardsActivity;

public final class BankCardsOpener implements Consumer {
    public final TransportSheetFragment fragment;

    public BankCardsOpener(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    /**
     * The intent is built from getContext, so it depends on the fragment being attached.
     */
    @Override
    public final void accept(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        Objects.requireNonNull(transportSheetFragment);
        transportSheetFragment.startActivity(new Intent(transportSheetFragment.getContext(), BankCardsActivity.class));
    }
}
