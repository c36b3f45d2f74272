/*
 * Starts the bank cards screen with an explicit intent built from the sheet's context. The value
 * passed to accept is not read.
 */
package app.transport.sheet;

import android.content.Intent;

import androidx.core.util.Consumer;

import java.util.Objects;

import rf.poputi.Views.BankCards.BankCardsActivity;

public final class CardsScreenLauncher implements Consumer {
    public final TransportSheetFragment fragment;

    public CardsScreenLauncher(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    /**
     * getContext is null once the fragment is detached, so this should only run while it is
     * attached.
     */
    @Override
    public final void accept(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        Objects.requireNonNull(transportSheetFragment);
        transportSheetFragment.startActivity(new Intent(transportSheetFragment.getContext(), BankCardsActivity.class));
    }
}
