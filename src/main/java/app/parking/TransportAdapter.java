/*
 * Recycler adapter for the parking transport summary. Each LabeledCount becomes one row, with its
 * label as text and its count used as the icon's drawable id. All rows share a single layout.
 */
package app.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.R;

public class TransportAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<LabeledCount> items;

    /**
     * Looks up the text and icon views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public ViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.mainText);
            iconView = v.findViewById(R.id.transportImage);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The layout resource doubles as the view type
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_parking_transport;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ViewHolder viewHolder = (ViewHolder) vh;
        viewHolder.titleView.setText(items.get(position).label);
        // count is used as a drawable resource id, and -1 leaves that row without an icon.
        if (items.get(position).count != -1) {
            viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(items.get(position).count));
        } else {
            // Clearing the drawable also removes an icon left over from an earlier binding when
            // the row is recycled.
            viewHolder.iconView.setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always item_parking_transport here, so it is inflated directly. The row is
        // not attached to the parent, because RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    public TransportAdapter(ArrayList<LabeledCount> items, Context context) {
        super();

        this.items = items;
        this.context = context;
    }
}
