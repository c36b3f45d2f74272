/*
 * RecyclerView adapter for the compact horizontal tariff row. Each item shows a tariff's name on a
 * background tinted from the tariff's colour, and a click forwards that tariff to the assigned
 * TariffListener's onInfoClick. The listener is public and is set after construction; until then
 * TariffClickListener's null check drops clicks.
 */
package app.ride.sheet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import rf.poputi.Data.Models.Tariff;
import rf.poputi.R;

public class ShortTariffAdapter extends RecyclerView.Adapter {

    public Tariff[] tariffs;

    public TariffPagerAdapter.TariffListener listener;

    public ShortTariffAdapter(Tariff[] tariffs, Context context) {
        this.tariffs = tariffs;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses item_tarif, and the layout id doubles as the view type, so
        // onCreateViewHolder can inflate viewType directly.
        return R.layout.item_tarif;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout id here; it is inflated against parent without attaching, because
        // RecyclerView adds the row itself.
        return new TariffViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        TariffViewHolder viewHolder = (TariffViewHolder) holder;
        viewHolder.nameText.setText(tariffs[position].getName());
        // The row is tinted with the tariff's colour, else with the layout's accent. Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        if (tariffs[position].getColor() != null) {
            viewHolder.itemView.findViewById(R.id.parentLayout)
                    .setBackgroundTintList(
                            ColorStateList.valueOf(Color.parseColor(tariffs[position].getColor()))
                    );
        } else {
            // The fallback tint reads colorAccent from the row's own resources.
            viewHolder.itemView.findViewById(R.id.parentLayout).setBackgroundTintList(ColorStateList.valueOf(viewHolder.itemView.getResources().getColor(R.color.colorAccent)));
        }
        // A fresh listener is set on every bind because rows are recycled; it captures this bind's
        // position, so a reused row reports the tariff it now shows.
        viewHolder.itemView.setOnClickListener(new TariffClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // The count reads the live array, so RecyclerView only follows a replaced array after a
        // notify call.
        return tariffs.length;
    }

    public static class TariffViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public TariffViewHolder(@NonNull View itemView, TariffClickListener clickListener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.mainText);
        }
    }
}
