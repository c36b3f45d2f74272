/*
 * Consumer for the bank-card menu entry that ignores its argument and opens the card list for a
 * result under request code 110, which ProfileFragment.onActivityResult reads to set the active
 * card.
 */
package app.profile;

import android.content.Intent;

import androidx.core.util.Consumer;

import rf.poputi.Views.BankCards.BankCardsActivity;

public final class BankCardsClickListener implements Consumer {
    public final ProfileFragment fragment;

    public BankCardsClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        ProfileFragment profileFragment = this.fragment;
        profileFragment.startActivityForResult(new Intent(profileFragment.getActivity(), BankCardsActivity.class), 110);
    }
}
