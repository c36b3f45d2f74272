/*
 * Binds SettingsItem entries to rows that all use one layout. Switch items show a tinted
 * SwitchCompat whose changes go through SettingCheckedListener to the item's consumer, and a tap
 * anywhere on the row flips the switch through SwitchRowClickListener. Other items hide the
 * switch, show the next button and run the consumer with null through RowClickListener. Listeners
 * are made anew on every bind with that bind's position.
 */
package app.settings.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rf.poputi.Data.Models.SettingsItem;
import rf.poputi.R;

public class SettingsAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<SettingsItem> items;

    public static class SettingsViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitleText;
        public TextView titleText;
        public ImageButton nextButton;
        public SwitchCompat switchView;

        public SettingsViewHolder(View view, SettingCheckedListener settingCheckedListener) {
            super(view);
            titleText = view.findViewById(R.id.mainText);
            switchView = view.findViewById(R.id.settingsSwitch);
            subtitleText = view.findViewById(R.id.addictionText);
            nextButton = view.findViewById(R.id.nextBtn);
        }
    }

    public SettingsAdapter(ArrayList<SettingsItem> arrayList, Context context) {
        items = arrayList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // The layout id serves as the view type, so onCreateViewHolder can inflate the type it is
        // given directly.
        return R.layout.item_settings_local;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        SettingsViewHolder settingsViewHolder = (SettingsViewHolder) holder;
        settingsViewHolder.titleText.setText(items.get(i).getPrimary());
        if (items.get(i).isSwitch()) {
            settingsViewHolder.switchView.setVisibility(View.VISIBLE);
            // Detach the listener of a previous binding so restoring the state does not fire it
            settingsViewHolder.switchView.setOnCheckedChangeListener(null);
            settingsViewHolder.switchView.setChecked(items.get(i).isValue());
            SwitchCompat switchCompat = settingsViewHolder.switchView;
            int color = context.getResources().getColor(R.color.colorAccent);
            // Both thumb states get the same color -1, so the thumb looks alike whether checked or
            // not.
            switchCompat.getThumbDrawable().setTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{-1, -1}));
            // An empty state set matches any state, so it has to come last: the checked entry is
            // tried first and gives the accent tint, and otherwise colorThumbTrack applies.
            switchCompat.getTrackDrawable().setTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{color, context.getResources().getColor(R.color.colorThumbTrack)}));
            settingsViewHolder.switchView.setOnCheckedChangeListener(new SettingCheckedListener(this, i));
            // A row tap toggles the switch itself, which fires the checked listener set above, so
            // tapping the row and tapping the switch reach the consumer the same way.
            settingsViewHolder.itemView.setOnClickListener(new SwitchRowClickListener(this, settingsViewHolder));
            settingsViewHolder.nextButton.setVisibility(View.GONE);
        } else {
            settingsViewHolder.switchView.setVisibility(View.GONE);
            settingsViewHolder.itemView.setOnClickListener(new RowClickListener(this, i));
            settingsViewHolder.nextButton.setVisibility(View.VISIBLE);
        }
        settingsViewHolder.subtitleText.setText(items.get(i).getSecondary());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SettingsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup, false), null);
    }
}
