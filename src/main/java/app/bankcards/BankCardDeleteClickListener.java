/*
 * Delete-button listener for one card row. It holds the adapter and the row's holder, and on a
 * debounced click asks CardsAdapter to show the delete dialog for the row's current position.
 */
package app.bankcards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.DebouncedClickListener;

public class BankCardDeleteClickListener extends DebouncedClickListener {
    public final CardsAdapter adapter;
    public final CardsAdapter.CardViewHolder holder;

    public BankCardDeleteClickListener(CardsAdapter cardsAdapter, CardsAdapter.CardViewHolder cardViewHolder) {
        this.adapter = cardsAdapter;
        this.holder = cardViewHolder;
    }

    @Override
    public void onSafeClick(View view) {
        // Debounced. The position is read at click time, so it follows moves. It is NO_POSITION
        // when the holder is unbound or a reload is not laid out yet, and then nothing opens.
        if (this.holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        // The position is read again after the check; both reads happen within the same click, so
        // they give the same value.
        CardsAdapter.showDeleteDialog(this.adapter, this.holder.getAdapterPosition());
    }
}
