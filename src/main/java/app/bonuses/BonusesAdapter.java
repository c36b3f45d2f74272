/*
 * Binds promocode history rows in a RecyclerView. Each row shows a name, a description and a date.
 * It also shows a bonus amount, an unlock count, or both stacked on two lines. The list is held by
 * reference, so `PromoHistoryCallback` can refill it and call `notifyDataSetChanged`.
 */
package app.bonuses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.Data.Models.Promocode;
import rf.poputi.R;

import app.util.UtilsKt;

/**
 * Bonuses adapter
 */
public class BonusesAdapter extends RecyclerView.Adapter<BonusesAdapter.BonusViewHolder> {

    /**
     * Shared with `PromoHistoryCallback`, which clears and refills it in place.
     */
    public ArrayList<Promocode> promocodes;
    public Context context;

    public BonusesAdapter(ArrayList<Promocode> promocodes, Context context) {
        this.promocodes = promocodes;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the layout id as its view type, so `onCreateViewHolder` can
        // inflate `viewType` directly.
        return R.layout.item_bonus;
    }

    @Override
    public int getItemCount() {
        return promocodes.size();
    }

    @Override
    public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new BonusViewHolder(card, null);
    }

    @Override
    public void onBindViewHolder(BonusViewHolder holder, int position) {
        holder.bonusName.setText(promocodes.get(position).getName());
        // Cleared first because the unlocks branch appends to these texts. Without it, a recycled
        // row would stack onto old values.
        holder.valueText.setText("");
        holder.mainText.setText("");

        // A zero amount leaves both texts empty here.
        if (promocodes.get(position).getAmount() != 0) {
            holder.valueText.setText(UtilsKt.formatDecimal(promocodes.get(position).getAmount()));
            holder.mainText.setText(R.string.bonus);
        }

        // The newline is added only when an amount was written above. For example, amount 50 with
        // 2 unlocks gives the formatted 50, a newline, then "2 " plus the amount string. With
        // unlocks only, the text starts directly with "2 ".
        if (promocodes.get(position).getUnlocks() != 0) {
            holder.valueText.setText(holder.valueText.getText() + (promocodes.get(position).getAmount() != 0 ? "\n" : "") + promocodes.get(position).getUnlocks() + " " + context.getResources().getString(R.string.amount));
            holder.mainText.setText(holder.mainText.getText() + (promocodes.get(position).getAmount() != 0 ? "\n" : "") + context.getResources().getString(R.string.bonus_unlock));
        }

        holder.bonusTypeText.setText(promocodes.get(position).getDesc());
        // `used_at` is formatted with the helper's flag set to `true`.
        holder.dateText.setText(UtilsKt.formatDateOptionalSeconds(promocodes.get(position).getUsed_at(), true));
    }

    public static class BonusViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView valueText;
        public TextView mainText;
        public TextView bonusName;
        public TextView bonusTypeText;

        /**
         * The holder only looks up its text views; all content is set in `onBindViewHolder`.
         */
        public BonusViewHolder(View itemView, BonusItemClickListener itemClickListener) {
            super(itemView);
            this.mainText = itemView.findViewById(R.id.mainText);
            this.valueText = itemView.findViewById(R.id.valueText);
            this.dateText = itemView.findViewById(R.id.dateText);
            this.bonusName = itemView.findViewById(R.id.bonusName);
            this.bonusTypeText = itemView.findViewById(R.id.bonusTypeText);
        }
    }
}
