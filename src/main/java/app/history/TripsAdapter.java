/*
 * Binds the history list to RecyclerView rows: each non-null Trip fills an item_history row, and a
 * null entry stands for the loading row at the end of a page. Binding sets the number, date, type
 * and price, attaches the click listeners and loads the track image with Glide. It also starts two
 * address lookups for the first and last track points, whose callbacks write back only if the
 * holder was not bound again meanwhile. The page fragment and its callbacks add, remove and
 * replace entries in the list, then notify the adapter.
 */
package app.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import app.api.ApiClient;
import app.util.UtilsKt;
import rf.poputi.App;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

public class TripsAdapter extends RecyclerView.Adapter {
    /**
     * Set by TripsPageFragment to a TripActions; the click listeners do nothing while it is null.
     */
    public TripActionListener actionListener;
    public Context context;
    public List<Trip> trips;

    /**
     * Declares no methods; the listeners cast it to TripsPageFragment.TripActions to reach the
     * page.
     */
    public interface TripActionListener {
    }

    public static class TripViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView fromText;
        public ImageButton favoriteButton;
        public ImageView image;
        public TextView numberText;
        public TextView priceText;
        public TextView toText;
        public TextView typeText;

        /**
         * The clickListener argument is not stored; row listeners are set on each bind instead.
         */
        public TripViewHolder(View itemView, FavoriteClickListener clickListener) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.tripImage);
            this.numberText = (TextView) itemView.findViewById(R.id.tripNumberText);
            this.dateText = (TextView) itemView.findViewById(R.id.tripDateText);
            this.fromText = (TextView) itemView.findViewById(R.id.tripFromText);
            this.toText = (TextView) itemView.findViewById(R.id.tripToText);
            this.typeText = (TextView) itemView.findViewById(R.id.tripTypeText);
            this.priceText = (TextView) itemView.findViewById(R.id.tripPriceText);
            this.favoriteButton = (ImageButton) itemView.findViewById(R.id.tripFavoriteBtn);
        }
    }

    public TripsAdapter(List<Trip> trips, Context context) {
        this.trips = trips;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout resource to inflate.
        return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripViewHolder tripViewHolder = (TripViewHolder) holder;
        // Loading rows, which are null entries, get no binding.
        if (this.trips.get(position) != null) {
            tripViewHolder.numberText.setText("№ " + this.trips.get(position).getNumber());
            tripViewHolder.dateText.setText(UtilsKt.formatDateOptionalSeconds(this.trips.get(position).getStart_time(), true));
            // New listeners are made on each bind and read the holder's position when clicked, so
            // a recycled holder acts on the trip it currently shows.
            tripViewHolder.favoriteButton.setOnClickListener(new FavoriteClickListener(this, tripViewHolder));
            tripViewHolder.itemView.setOnClickListener(new TripClickListener(this, tripViewHolder));
            if (this.trips.get(position).isFavorite()) {
                tripViewHolder.favoriteButton.setImageResource(R.drawable.ic_history_star_red);
            } else {
                tripViewHolder.favoriteButton.setImageResource(R.drawable.ic_history_star);
            }
            // The placeholder text shows until the lookups answer. Each callback's constructor
            // tags its view, so a reply for a trip the holder showed earlier is dropped.
            tripViewHolder.fromText.setText(App.getResString(R.string.updating_info));
            tripViewHolder.toText.setText(App.getResString(R.string.updating_info));
            // A trip must have at least one track point; with exactly one point, both lookups use
            // it.
            UtilsKt.lookupAddress(this.trips.get(position).getTrack()[0].getLat(), this.trips.get(position).getTrack()[0].getLng(), new StartAddressCallback(this, tripViewHolder));
            UtilsKt.lookupAddress(this.trips.get(position).getTrack()[this.trips.get(position).getTrack().length - 1].getLat(), this.trips.get(position).getTrack()[this.trips.get(position).getTrack().length - 1].getLng(), new EndAddressCallback(this, tripViewHolder));
            // The track image address is built from the API base URL and the trip id.
            Glide.with(this.context).load(ApiClient.INSTANCE.baseUrl + "/storage/trips_tracks/track" + this.trips.get(position).getTrip_id() + ".png").centerInside().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.ic_group).into(tripViewHolder.image);
            tripViewHolder.typeText.setText(this.trips.get(position).isBusiness() ? this.context.getResources().getString(R.string.business) : this.context.getResources().getString(R.string.walking));
            // The currency string is appended with no separator.
            tripViewHolder.priceText.setText(UtilsKt.formatDecimal(this.trips.get(position).getPrice()) + this.context.getResources().getString(R.string.currency));
        }
    }

    @Override
    public int getItemCount() {
        return this.trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.trips.get(position) == null) {
            return R.layout.item_loading;
        }
        return R.layout.item_history;
    }
}
