/*
 * Shows HistoryDetailsItem rows in a RecyclerView, picking one of four row layouts from each
 * item's type code. getItemViewType returns the layout resource id itself, and onCreateViewHolder
 * inflates that id, so view type and layout are the same number. Each holder looks up its three
 * text views once, and binding fills only the ones the inflated layout has.
 */
package app.trips.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.Data.Models.HistoryDetailsItem;
import rf.poputi.R;

public class HistoryDetailsAdapter extends RecyclerView.Adapter<HistoryDetailsAdapter.DetailsViewHolder> {

    /**
     * The adapter keeps a reference to the caller's list rather than a copy, so later changes to
     * it show only once the adapter is notified.
     */
    public ArrayList<HistoryDetailsItem> items ;

    public HistoryDetailsAdapter(ArrayList<HistoryDetailsItem> items, Context context) {
        this.items = items;
    }

    @Override
    public HistoryDetailsAdapter.DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id chosen by getItemViewType, so it can be inflated as is.
        return new DetailsViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryDetailsAdapter.DetailsViewHolder holder, int position) {
        // A view the row's layout lacks is null and skipped. A null field clears its view, so a
        // recycled row keeps none of the previous item's text.
        if(holder.mainText!=null)holder.mainText.setText(items.get(position).getMainText());
        if(holder.subValueText!=null)holder.subValueText.setText(items.get(position).getSubvalueText());
        if(holder.valueText!=null) holder.valueText.setText(items.get(position).getValueText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Type 0 gives the main row, 2 the red secondary row and 3 the separator. Any other code,
        // such as 1, falls through to the plain secondary layout after the switch.
        switch (items.get(position).getType()) {
            case 0: {
                return R.layout.item_history_details_main;
            }
            case 2: {
                return R.layout.item_history_details_secondary_red;
            }
            case 3: {
                return R.layout.item_history_details_separator;
            }
        }
        return R.layout.item_history_details_secondary;
    }
    public static class DetailsViewHolder extends RecyclerView.ViewHolder {
        public TextView mainText, valueText, subValueText;

        private DetailsViewHolder(View itemView) {
            super(itemView);
            // An id the inflated layout lacks leaves the field null, which onBindViewHolder checks
            // before setting text.
            mainText = (TextView) itemView.findViewById(R.id.mainText);
            valueText = (TextView) itemView.findViewById(R.id.valueText);
            subValueText = (TextView) itemView.findViewById(R.id.subValueText);
        }
    }

}
