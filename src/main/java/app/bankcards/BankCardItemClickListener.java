/*
 * Handles taps on a card row. Tapping an inactive card tells the activity target which card id and
 * position were chosen, while taps on the active card, or taps with no callback set, do nothing.
 */
package app.bankcards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rf.poputi.Views.BankCards.BankCardsActivity.BankCardActivityTarget;

public class BankCardItemClickListener implements View.OnClickListener {
    public final CardsAdapter adapter;
    public final CardsAdapter.CardViewHolder holder;

    public BankCardItemClickListener(CardsAdapter cardsAdapter, CardsAdapter.CardViewHolder cardViewHolder) {
        this.adapter = cardsAdapter;
        this.holder = cardViewHolder;
    }

    @Override
    public void onClick(View v) {
        // A tap after a reload, before the relayout, finds no position and is dropped.
        if (this.holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        // The callback must be a BankCardActivityTarget, because it is cast to that type before
        // onCardSelected is called.
        if (!this.adapter.cards.get(this.holder.getAdapterPosition()).isActive() && this.adapter.callback != null) {
            ((BankCardActivityTarget) this.adapter.callback).onCardSelected(this.adapter.cards.get(this.holder.getAdapterPosition()).getCard_id(), this.holder.getAdapterPosition());
        }
    }
}
