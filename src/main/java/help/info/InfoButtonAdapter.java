/*
 * Binds the help screen's button rows, where each InfoRow holds a primary button and an optional
 * secondary one. A row with a secondary button gets the two-button layout and any other row gets
 * the single-button one; the layout id also serves as the view type. Binding fills the icon, title
 * and subtitle of each present button. It also attaches debounced click listeners that keep this
 * adapter and the row position, so a click later runs that button's action.
 */
package help.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.R;

public class InfoButtonAdapter extends RecyclerView.Adapter<InfoButtonAdapter.ButtonViewHolder> {

    public ArrayList<InfoFragment.InfoRow> items;

    public InfoButtonAdapter(ArrayList<InfoFragment.InfoRow> items, Context context) {
        this.items = items;
    }

    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, inflated directly.
        return new ButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,parent,false));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: the instruction/FAQ row has a secondary button and gets
        // item_info_secondary_btn, while the support row, whose secondary is null, gets
        // item_info_main_btn.
        if (items.get(position).secondary != null) {
            return R.layout.item_info_secondary_btn;
        }
        return R.layout.item_info_main_btn;
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        ((ImageView) holder.primaryView.findViewById(R.id.infoIcon)).setImageResource(items.get(position).primary.icon);
        ((TextView) holder.primaryView.findViewById(R.id.mainText)).setText(items.get(position).primary.title);
        ((TextView) holder.primaryView.findViewById(R.id.secondaryText)).setText(items.get(position).primary.subtitle);
        // Visibility is set both ways because a recycled holder may still carry the other row's
        // state; a null subtitle hides the view, so it takes no space.
        if (items.get(position).primary.subtitle == null) {
            holder.primaryView.findViewById(R.id.secondaryText).setVisibility(View.GONE);
        }
        else {
            holder.primaryView.findViewById(R.id.secondaryText).setVisibility(View.VISIBLE);
        }
        // A new listener is made on every bind, so it always refers to the position this holder
        // now shows.
        holder.primaryView.setOnClickListener(new PrimaryInfoClickListener(this, position));

        // Either side may be null: the holder leaves secondaryView null when the layout has no
        // such view, and single-button rows have no secondary button.
        if (holder.secondaryView != null && items.get(position).secondary != null) {
            ((ImageView) holder.secondaryView.findViewById(R.id.infoIcon)).setImageResource(items.get(position).secondary.icon);
            ((TextView) holder.secondaryView.findViewById(R.id.mainText)).setText(items.get(position).secondary.title);
            ((TextView) holder.secondaryView.findViewById(R.id.secondaryText)).setText(items.get(position).secondary.subtitle);
            if (items.get(position).secondary.subtitle == null) {
                holder.secondaryView.findViewById(R.id.secondaryText).setVisibility(View.GONE);
            }
            else {
                holder.secondaryView.findViewById(R.id.secondaryText).setVisibility(View.VISIBLE);
            }
            holder.secondaryView.setOnClickListener(new SecondaryInfoClickListener(this, position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public View primaryView, secondaryView;

        private ButtonViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder; an id missing from the inflated layout leaves the field
            // null.
            primaryView = itemView.findViewById(R.id.primaryView);
            secondaryView = itemView.findViewById(R.id.secondaryView);
        }
    }
}
