package app.bankcards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
        // dialog opens. A row with no position yet (a reload not laid out) opens nothing.
        if (this.holder.getAdapterPosition() == RecyclerView.NO_POSITION) return true;
        CardsAdapter.showDeleteDialog(this.adapter, this.holder.getAdapterPosition());
        return true;
    }
}
