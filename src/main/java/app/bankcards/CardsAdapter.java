/*
 * Shows bank cards from a shared list in a RecyclerView, one row per card. The `editMode` flag
 * swaps each row between a delete button and a selection radio button. Each bind attaches fresh
 * click, long-click, select and delete listeners, built from the adapter and the holder.
 * `showDeleteDialog` asks for confirmation, and its positive button hands the row position to a
 * `DeleteCardListener`. That listener reports the card id and position through `callback`, so
 * `callback` must be set before any delete is confirmed.
 */
package app.bankcards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rf.poputi.Data.Models.BankCard;
import rf.poputi.R;


public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardViewHolder>{

    /**
     * Held by reference, not copied. Binding and `getItemCount` read it live, so the owner must
     * notify the adapter after changing it.
     */
    public List<BankCard> cards;
    public Context context;
    /**
     * Not set by the constructor. `DeleteCardListener` dereferences it, so it must be assigned
     * before a delete is confirmed.
     */
    public CardCallback callback;
    /**
     * Read only during binding, so toggling it changes rows only once they are rebound, for
     * example after `notifyDataSetChanged`.
     */
    public boolean editMode = false;

    public CardsAdapter(List<BankCard> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }

    public interface CardCallback {
        void onDelete(long card_id, int position);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView lastFourText;
        public TextView nameText;
        public ImageView cardImage;
        public RadioButton radioButton;
        public ImageButton deleteButton;

        public CardViewHolder(View itemView, BankCardDeleteClickListener itemClickListener) {
            super(itemView);
            this.lastFourText = (TextView) itemView.findViewById(R.id.cardText);
            this.cardImage = (ImageView) itemView.findViewById(R.id.cardImage);
            this.nameText = (TextView) itemView.findViewById(R.id.cardName);
            this.radioButton = (RadioButton) itemView.findViewById(R.id.card_radio);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.deleteBtn);
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing `false` for attach lets the RecyclerView add the row itself; attaching here
        // would add it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_card, parent, false);
        return new CardViewHolder(view, null);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // The two controls are mutually exclusive: edit mode shows delete and hides the radio, and
        // normal mode does the reverse.
        holder.deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.radioButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Listeners are replaced on every bind, so a recycled holder never keeps listeners bound
        // to its previous row.
        holder.deleteButton.setOnClickListener(new BankCardDeleteClickListener(this, holder));
        holder.lastFourText.setText(cards.get(position).getLast_four());
        holder.nameText.setText(cards.get(position).getType());
        // The match is case-insensitive, and only these three types set an image. Any other type
        // clears the image a recycled row may still show.
        switch (cards.get(position).getType().toLowerCase()) {
            case "mastercard":
                holder.cardImage.setImageResource(R.drawable.ic_master);
                break;
            case "mir":
                holder.cardImage.setImageResource(R.drawable.ic_mir);
                break;
            case "visa":
                holder.cardImage.setImageResource(R.drawable.ic_visa);
                break;
            default:
                holder.cardImage.setImageDrawable(null);
        }
        // Both branches set the check state, so a recycled row cannot carry over the previous
        // card's check.
        if (cards.get(position).isActive()) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        holder.itemView.setOnClickListener(new BankCardItemClickListener(this, holder));
        holder.radioButton.setOnClickListener(new BankCardItemSelectListener(this, holder));
        holder.itemView.setOnLongClickListener(new BankCardItemLongClickListener(this, holder));
    }

    /**
     * Cancel has no listener and only dismisses. Confirm passes the position captured here to
     * `DeleteCardListener`.
     */
    public static void showDeleteDialog(CardsAdapter adapter, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(R.string.delete_card_dialog_title);
        builder.setMessage(R.string.delete_card_dialog_content);
        builder.setPositiveButton(
                R.string.delete_card_dialog,
                new DeleteCardListener(adapter, position));
        builder.setNegativeButton(R.string.cancel_dialog, null);
        builder.show();
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time.
        return cards.size();
    }
}
