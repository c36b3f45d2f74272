package app.bankcards;

import android.view.View;

public class BankCardItemLongClickListener implements View.OnLongClickListener {
    public final CardsAdapter adapter;
    public final CardsAdapter.CardViewHolder holder;

    public BankCardItemLongClickListener(CardsAdapter cardsAdapter, CardsAdapter.CardViewHolder cardViewHolder) {
        this.adapter = cardsAdapter;
        this.holder = cardViewHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no ordinary click fires after the delete
        // dialog opens.
        CardsAdapter.showDeleteDialog(this.adapter, this.holder.getAdapterPosition());
        return true;
    }
}
