/*
 * Handles clicks that select a card row. For an inactive card with a callback set, onCardSelected
 * receives the card id and adapter position, and the active card and taps without a callback are
 * ignored.
 */
package app.bankcards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rf.poputi.Views.BankCards.BankCardsActivity.BankCardActivityTarget;

public class BankCardItemSelectListener implements View.OnClickListener {
    public final CardsAdapter adapter;
    public final CardsAdapter.CardViewHolder holder;

    public BankCardItemSelectListener(CardsAdapter cardsAdapter, CardsAdapter.CardViewHolder cardViewHolder) {
        this.adapter = cardsAdapter;
        this.holder = cardViewHolder;
    }

    @Override
    public void onClick(View v) {
        // A tap after a reload, before the relayout, finds no position and is dropped.
        if (this.holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        // The adapter position is read again for each lookup, and the callback must be a
        // BankCardActivityTarget for the cast to hold.
        if (!this.adapter.cards.get(this.holder.getAdapterPosition()).isActive() && this.adapter.callback != null) {
            ((BankCardActivityTarget) this.adapter.callback).onCardSelected(this.adapter.cards.get(this.holder.getAdapterPosition()).getCard_id(), this.holder.getAdapterPosition());
        }
    }
}
