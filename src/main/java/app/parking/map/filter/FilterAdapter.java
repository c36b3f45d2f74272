/*
 * RecyclerView adapter for one page of filter rows, each bound from a FilterItem: title,
 * description, icon and, for selectable items, a background tint showing selection. Each item's
 * viewType is used as the layout resource to inflate, so rows choose their own layout. Every bind
 * attaches a FilterItemClickListener for that position, which toggles selection and updates the
 * map through listener.
 */
package app.parking.map.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UtilsKt;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import rf.poputi.R;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, also read and mutated by FilterItemClickListener; positions index into it
     * directly.
     */
    public ArrayList<FilterItem> items;
    /**
     * Must be set for taps to toggle anything; while null, taps only give haptic feedback.
     */
    public FilterListener listener;

    public FilterAdapter(ArrayList<FilterItem> items, Context context) {
        this.items = items;
    }

    /**
     * Has no methods; FilterItemClickListener casts it to MapFilterListener to reach the map
     * fragment.
     */
    public interface FilterListener {
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType and goes straight to inflate, so it must be a layout
        // resource id. The holder gets a null click listener because clicks are attached in
        // onBindViewHolder.
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder casted = (FilterViewHolder) holder;
        casted.mainText.setText(items.get(position).title);
        casted.descriptionText.setText(items.get(position).description);
        // A fresh listener per bind captures the current position and this adapter, reading items
        // and listener at tap time.
        casted.itemView.setOnClickListener(new FilterItemClickListener(this, casted, position));
        casted.iconView.setImageResource(items.get(position).iconRes);
        // Selected rows get a faint translucent tint, white in night mode and black otherwise;
        // unselected rows are transparent. Non-selectable rows are not reset, so a recycled view
        // keeps its previous background.
        if (items.get(position).selectable) {
            boolean isSelected = items.get(position).selected;
            if (isSelected)
                ((MaterialCardView) holder.itemView.findViewById(R.id.parentLayout)).setCardBackgroundColor(Color.parseColor(UtilsKt.isNightVisionEnabled() ? "#0DFFFFFF" : "#0D000000"));
            else
                ((MaterialCardView) holder.itemView.findViewById(R.id.parentLayout)).setCardBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder{
        public TextView mainText;
        public TextView descriptionText;
        public ImageView iconView;

        public FilterViewHolder(View itemView, FilterItemClickListener listener) {
            super(itemView);
            mainText = itemView.findViewById(R.id.itemMain);
            descriptionText = itemView.findViewById(R.id.itemDescription);
            iconView = itemView.findViewById(R.id.itemImage);
        }

    }
}
