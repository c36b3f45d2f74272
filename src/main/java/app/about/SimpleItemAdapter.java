/*
 * RecyclerView adapter for the about list. Each SimpleItem chooses its own row layout, shows a
 * name and a value, and gets an ItemClickListener that runs the item's consumer. The list
 * reference passed in is stored as is, so a caller that changes it must notify the adapter.
 */
package app.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.Data.Models.SimpleItem;
import rf.poputi.R;

public class SimpleItemAdapter extends RecyclerView.Adapter<SimpleItemAdapter.ItemViewHolder> {
    public ArrayList<SimpleItem> items;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView valueText;

        public ItemViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);
            this.nameText = view.findViewById(R.id.itemName);
            this.valueText = view.findViewById(R.id.itemValue);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The view type is the item's layout resource id itself, so onCreateViewHolder can inflate it
     * without a lookup table. Every such layout must contain itemName and itemValue.
     */
    @Override
    public int getItemViewType(int i) {
        return this.items.get(i).getLayout_resource();
    }

    public SimpleItemAdapter(ArrayList<SimpleItem> arrayList, Context context) {
        this.items = arrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, false), null);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        itemViewHolder.nameText.setText(this.items.get(i).getName());
        itemViewHolder.valueText.setText(this.items.get(i).getValue());
        // A new listener is created on each bind, so a click uses the position this holder was
        // last bound to.
        itemViewHolder.itemView.setOnClickListener(new ItemClickListener(this, i));
    }
}
