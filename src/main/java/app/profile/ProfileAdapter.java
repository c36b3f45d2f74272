/*
 * RecyclerView adapter that draws the profile menu from a list of ProfileItem rows, all in the
 * item_settings layout. Each bind fills title, subtitle and icon and shows the icon container only
 * when the item has an image. Critical rows get the accent colour. The row and its arrow button
 * get listeners that look up the item's action by position in the same list at click time.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.Data.Models.ProfileItem;
import rf.poputi.R;

public class ProfileAdapter extends RecyclerView.Adapter {

    /**
     * Same list object that ProfileFragment clears and refills; the click listeners index into it
     * when clicked, not when bound.
     */
    public ArrayList<ProfileItem> items;
    public Context context;

    /**
     * Caches the title, subtitle, icon and arrow views of one row so binding does not search the
     * view tree again.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView subtitleText;
        public ImageView iconImage;
        public ImageView nextButton;

        public ProfileViewHolder(View v, ProfileItemClickListener listener) {
            super(v);
            this.titleText = v.findViewById(R.id.mainText);
            this.subtitleText = v.findViewById(R.id.addictionText);
            this.iconImage = v.findViewById(R.id.addictionImage);
            this.nextButton = v.findViewById(R.id.nextBtn);
        }

    }

    public ProfileAdapter(ArrayList<ProfileItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * viewType is the layout resource id returned by getItemViewType, so it is inflated directly;
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Create a new View, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType,
                parent, false);

        return new ProfileViewHolder(view, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ProfileViewHolder holder = (ProfileViewHolder) h;

        holder.titleText.setText(items.get(position).getPrimaryText());
        holder.subtitleText.setText(items.get(position).getAddictionText());
        holder.iconImage.setImageDrawable(items.get(position).getImage());

        // Rows are recycled, so the icon container is hidden first and shown again only for an
        // item with an image; otherwise a reused row could keep another row's visibility.
        holder.itemView.findViewById(R.id.linearViews).setVisibility(View.GONE);

        if (items.get(position).getImage() != null)
            holder.itemView.findViewById(R.id.linearViews).setVisibility(View.VISIBLE);

        // The row and its arrow button both run the same item action, using the position captured
        // here.
        holder.itemView.setOnClickListener(new ProfileItemClickListener(this, position));
        holder.nextButton.setOnClickListener(new ProfileItemNextClickListener(this, position));

        // The else branch matters for recycled rows: without it, a row that once showed a critical
        // item would keep the accent colour.
        if (items.get(position).isCritical()) {
            holder.titleText.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.titleText.setTextColor(this.context.getResources().getColor(R.color.colorPrimaryText));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row uses one layout, so returning its resource id hands onCreateViewHolder the layout
     * to inflate.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_settings;
    }

}
