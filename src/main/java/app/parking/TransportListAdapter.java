/*
 * Binds a list of transports to rows of a single layout, reading each item straight from the
 * shared list by position. Every bind sets the type icon, model name and serial number. It then
 * either builds a fresh battery drawable whose segments and outline are coloured by charge, or
 * hides the battery and shows the take_me label. Each bind also attaches a new
 * TransportClickListener that carries the adapter and the position.
 */
package app.parking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.AppCache;
import app.util.UtilsKt;
import k.k.a.a.b;
import k.k.a.a.c.c;

import java.util.List;
import java.util.Objects;

import rf.poputi.Data.Models.Transport;
import rf.poputi.R;

/**
 * Lists transports with the model icon, name and serial number. A row shows charge details when a
 * voltage is known, and the take_me label when it is not.
 */
public class TransportListAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list itself; changing it without notifying the adapter leaves the shown
     * rows stale.
     */
    public List<Transport> transports;
    /**
     * Used for string resources and to build the battery drawable on every bind.
     */
    public Context context;
    public TransportListener listener;

    /**
     * Finds the row's child views once per inflated layout; this constructor does not keep the
     * listener argument.
     */
    public static class TransportViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView titleText;
        public TextView numberText;
        public ImageView iconImage;
        public ImageView batteryImage;
        public TextView batteryKmText;
        public TextView batteryMinutesText;
        public TextView percentText;

        public TransportViewHolder(View v, TransportClickListener listener) {
            super(v);
            this.titleText = v.findViewById(R.id.mainText);
            this.numberText = v.findViewById(R.id.numberText);
            this.iconImage = v.findViewById(R.id.transportImage);
            this.batteryImage = v.findViewById(R.id.batteryImage);
            this.batteryKmText = v.findViewById(R.id.batteryKmText);
            this.batteryMinutesText = v.findViewById(R.id.batteryTimeText);
            this.percentText = v.findViewById(R.id.percentText);
        }

    }

    public interface TransportListener {

    }

    /**
     * Keeps the given list by reference, and every bind reads it directly.
     */
    public TransportListAdapter(List<Transport> transports, Context context) {
        this.transports = transports;
        this.context = context;
    }

    /**
     * viewType is the layout id returned by getItemViewType, so it is inflated as is.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Create a new View, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType,
                parent, false);

        // No listener is given here; the click listener is set on each bind instead.
        return new TransportViewHolder(view, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        TransportViewHolder holder = (TransportViewHolder) h;

        // The position is fixed at bind time, so a row that moves without being rebound keeps its
        // old position in this listener.
        holder.itemView.setOnClickListener(new TransportClickListener(this, position));

        // The icon comes from the cached pojo for the model's type id. requireNonNull throws if
        // that type is not cached.
        holder.iconImage.setImageResource(Objects.requireNonNull(AppCache.getTransportTypes().get(transports.get(position).getModel().getType_id())).getItem_icon());
        holder.titleText.setText(transports.get(position).getModel().getName());
        holder.numberText.setText("\u2116 " + transports.get(position).getSerial_num());
        // Battery views are hidden first because rows are recycled. A row that last showed a
        // charge must not keep it when no voltage is known.
        holder.batteryImage.setVisibility(View.GONE);
        holder.percentText.setVisibility(View.GONE);

        // linearViews is not cached in the holder, so it is looked up again each time it is used.
        holder.itemView.findViewById(R.id.linearViews).setVisibility(View.GONE);

        if (transports.get(position).getVoltage() != null) {
            holder.batteryImage.setVisibility(View.VISIBLE);
            holder.percentText.setVisibility(View.VISIBLE);

            holder.itemView.findViewById(R.id.linearViews).setVisibility(View.VISIBLE);

            // Kilometres and minutes come from the transport, formatted by formatDecimal and
            // followed by a space and the unit string.
            holder.batteryKmText.setText(UtilsKt.formatDecimal(transports.get(position).getKilometers()) + " " + context.getResources().getString(R.string.km));
            holder.batteryMinutesText.setText(UtilsKt.formatDecimal(transports.get(position).getMinutes()) + " " + context.getResources().getString(R.string.minutes_details));

            // A new drawable is made on every bind, so the segment colour changes below stay on
            // this row and never reach another row's image.
            b drawable = new b(context, R.drawable.ic_battery);
            holder.batteryImage.setImageDrawable(drawable);

            float current, max;
            current = transports.get(position).getVoltage();
            max = 100;

            // Voltage is read as a percentage of max 100 and split into 5 segments. For example,
            // 42 gives ceil(5*42/100) = ceil(2.1) = 3 filled segments, 0 gives none and 100 gives
            // all 5.
            int all = 5;

            // number of battery segments to fill for the current charge
            int part = (int) Math.ceil((all * current / max));

            // segments above the charge level are made transparent
            for (int i = all; i > part; i--) {
                // The loop counts down from 5 to part + 1: with part 3 it clears segments 5 and 4,
                // and with part 5 it clears none. Each name is null-checked, so a name the lookup
                // does not find is skipped.
                if (drawable.b(String.valueOf(i)) != null) {
                    c imageSlot = drawable.b(String.valueOf(i));
                    imageSlot.c = Color.parseColor("#00000000");
                    imageSlot.u();
                }
            }

            // Colour bands: 60 and up, from 25 up to but not including 60, and below 25.
            int customRed = Color.parseColor("#24d055");

            // For a voltage of 42 the middle band is chosen, so the outline and segments 1 to 3
            // all get that colour.
            if (transports.get(position).getVoltage() >= 60) {
                customRed = Color.parseColor("#24D055");
            } else if (transports.get(position).getVoltage() < 60 && transports.get(position).getVoltage() >= 25) {
                customRed = Color.parseColor("#FAB51D");
            } else if (transports.get(position).getVoltage() < 25) {
                customRed = Color.parseColor("#F93822");
            }

            // The outline takes the same band colour as the filled segments.
            if (drawable.b("outline") != null) {
                c imageSlot = drawable.b("outline");
                imageSlot.c = customRed;
                imageSlot.u();
            }

            // Fills segments 1 to part. With a voltage of 0, part is 0, so no segment is filled
            // and all five stay transparent from the loop above.
            for (int i = 1; i <= part; i++) {
                if (drawable.b(String.valueOf(i)) != null) {
                    c imageSlot = drawable.b(String.valueOf(i));
                    imageSlot.c = customRed;
                    imageSlot.u();
                }
            }

            // Shows the voltage value as its type prints it, followed by a percent sign.
            holder.percentText.setText(transports.get(position).getVoltage() + "%");
        } else {
            // With no voltage the image stays INVISIBLE, so it keeps its space, and its drawable
            // is dropped.
            holder.percentText.setVisibility(View.VISIBLE);
            holder.batteryImage.setVisibility(View.INVISIBLE);
            holder.batteryImage.setImageDrawable(null);
            // percentText doubles as the label, which is why it is made visible in both branches.
            holder.percentText.setText(context.getResources().getString(R.string.take_me));
        }

    }

    @Override
    public int getItemCount() {
        // Size of the shared list at the time of the call.
        return transports.size();
    }

    /**
     * There is only one view type, and its value is the layout id itself.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_parking_transport_sheet;
    }

}
