/*
 * Binds an array of Tariff records to pager cards that all share one layout. For each card it
 * fills the name, price, unlock and booking texts, and it attaches new click listener objects,
 * built from the adapter and the item's position, to the book button, info button and short name.
 * The Context passed to the constructor supplies the currency and minutes strings. rentMode
 * changes only the book button's label, and a tariff's color string, when present, tints the card.
 */
package app.ride.sheet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import app.util.UtilsKt;
import rf.poputi.Data.Models.Tariff;
import rf.poputi.R;

public class TariffPagerAdapter extends RecyclerView.Adapter<TariffPagerAdapter.TariffViewHolder> {
    public static class TariffViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, priceText, nameShortText;
        public TextView bookingText, unlockText, unlockPriceText, bookingPriceText;
        public Button bookButton;

        public TariffViewHolder(@NonNull View itemView, TariffSelectClickListener itemClickListener) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tarifNameText);
            priceText = itemView.findViewById(R.id.tarifPriceText);

            unlockPriceText = itemView.findViewById(R.id.tarifUnlockPriceText);
            bookingPriceText = itemView.findViewById(R.id.tarifBookingPriceText);

            nameShortText = itemView.findViewById(R.id.tarifNameShortText);
            bookButton = itemView.findViewById(R.id.bookBtn);

            unlockText = itemView.findViewById(R.id.unlockText);
            bookingText = itemView.findViewById(R.id.bookingText);
        }
    }

    /**
     * Indexed by adapter position on every bind, and its length is the item count, so it must not
     * be null.
     */
    public Tariff[] tariffs;
    public TariffListener listener;
    public Context context;
    public boolean rentMode;

    @NotNull
    @Override
    public TariffViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id returned by getItemViewType, so it is inflated
        // directly; a null click listener is passed because listeners are attached per position
        // during binding.
        return new TariffViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), null);
    }

    @Override
    public void onBindViewHolder(@NotNull TariffViewHolder holder, int position) {


        // A null color leaves the layout's own card background; a non-null value must be a string
        // Color.parseColor accepts, such as "#RRGGBB", or binding throws.
        if (tariffs[position].getColor() != null) {
            CardView cardView =  holder.itemView.findViewById(R.id.parentLayout);
            cardView.setCardBackgroundColor(Color.parseColor(tariffs[position].getColor()));
        }

        holder.nameText.setText(tariffs[position].getName());
        holder.nameShortText.setText(tariffs[position].getName());

        // Builds rent price, currency, "/", periodicity, then the minutes label; for example, rent
        // 5 with periodicity 1 reads as formatted 5, currency, "/", formatted 1 and the minutes
        // text.
        holder.priceText.setText(UtilsKt.formatDecimal(tariffs[position].getRent_price()) + context.getResources().getString(R.string.currency) +
                "/" + UtilsKt.formatDecimal(tariffs[position].getPeriodicity()) + context.getResources().getString(R.string.minutes_details));
        // A start price of 0 switches the card to booking terms: this row shows the booking price
        // per minute. Otherwise it shows the start price once, with no per-minute suffix.
        holder.unlockPriceText.setText(UtilsKt.formatDecimal(tariffs[position].getStart_price() == 0 ? tariffs[position].getBooking_price() : tariffs[position].getStart_price())
                + context.getResources().getString(R.string.currency) + (tariffs[position].getStart_price() == 0 ? ("/" + context.getResources().getString(R.string.minutes_details)) : ""));




        // The label follows the same switch as the price row above, so the text and the amount
        // always describe the same charge.
        if (tariffs[position].getStart_price() == 0) holder.unlockText.setText(R.string.book_history_small);
        else holder.unlockText.setText(R.string.unlock);

        // The second row uses the same switch: with start price 0 it shows the waiting price per
        // minute, otherwise the booking price per minute.
        holder.bookingText.setText(tariffs[position].getStart_price() == 0 ? R.string.waiting_small : R.string.book_history_small);
        holder.bookingPriceText.setText(UtilsKt.formatDecimal(tariffs[position].getStart_price() == 0 ? tariffs[position].getWait_price() : tariffs[position].getBooking_price()) +
                context.getResources().getString(R.string.currency) + "/" + context.getResources().getString(R.string.minutes_details));

        // Listeners are created anew on each bind, so a reused holder reports the position it
        // currently shows.
        holder.bookButton.setOnClickListener(new TariffSelectClickListener(this, position));

        holder.itemView.findViewById(R.id.infoBtn).setOnClickListener(new TariffInfoClickListener(this, position));
        holder.nameShortText.setOnClickListener(new TariffScrollClickListener(this, position));

        // The label is only set when rentMode is true; otherwise the button keeps the text it
        // already has.
        if (rentMode) {
            holder.bookButton.setText(R.string.to_rent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same layout id, which onCreateViewHolder inflates as the
        // view.
        return R.layout.item_tarif_pager;
    }

    @Override
    public int getItemCount() {
        return tariffs.length;
    }

    /**
     * The listener field is not set here and stays null until assigned from outside.
     */
    public TariffPagerAdapter(Tariff[] tariffs, Context context, boolean rentMode) {
        this.tariffs = tariffs;
        this.context = context;
        this.rentMode = rentMode;
    }

    public interface TariffListener {
        void onTariffClick(Tariff tariff);
        void onBookClick(int position);
        void onInfoClick(Tariff tariff);
    }

}
