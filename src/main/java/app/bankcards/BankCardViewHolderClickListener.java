package app.bankcards;

import android.view.View;

import app.ui.DebouncedClickListener;

public class BankCardViewHolderClickListener extends DebouncedClickListener {
    public final CardsAdapter adapter;
    public final CardsAdapter.CardViewHolder holder;

    public BankCardViewHolderClickListener(CardsAdapter cardsAdapter, CardsAdapter.CardViewHolder cardViewHolder) {
        this.adapter = cardsAdapter;
        this.holder = cardViewHolder;
    }

    @Override
    public void onSafeClick(View view) {
        // Debounced. The position is read at click time, so it follows moves, and it is
        // NO_POSITION when the holder is unbound.
        CardsAdapter.showDeleteDialog(this.adapter, this.holder.getAdapterPosition());
    }
}
