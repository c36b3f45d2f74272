/*
 * Takes the result of an address lookup for a parking spot and wires the parking screen's address
 * view and copy controls to it. onResult shows the address from the parking response. It then sets
 * both the copy button and the address touch area to copy the looked-up text to the clipboard,
 * with a haptic tick. ParkingLoadCallback builds this listener and passes it to the lookup, so the
 * views it touches must already exist in the activity when the result arrives.
 */
package app.parking;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import app.ui.DebouncedClickListener;

import app.util.UtilsKt;

import rf.poputi.App;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Parking.ParkingActivity;

public class AddressCopyListener implements App.Callback {

    public final TextView addressView;
    public final ParkingActivity activity;
    public final SimpleResponse<Parking> response;

    public AddressCopyListener(ParkingActivity activity, TextView addressView, SimpleResponse<Parking> response) {
        super();

        this.activity = activity;
        this.addressView = addressView;
        this.response = response;
    }

    @Override
    public void onResult(String street, final String address) {
        // The displayed text is the response's address, while the copied text is built from the
        // geocoding result street and address.
        this.addressView.setText(this.response.getData().getAddress());

        activity.findViewById(R.id.copyBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Copies "address, street", or just street when address is null. For example,
                // "City" and "Street 1" give "City, Street 1".
                UtilsKt.copyToClipboard((address != null ? address + ", " : "") + street, activity.getResources().getString(R.string.address_copied));
                activity.findViewById(R.id.copyBtn).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        });
        // The address area copies the same text as the button, and the haptic feedback still plays
        // on the copy button rather than on the tapped view.
        activity.findViewById(R.id.addressTouchView).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                UtilsKt.copyToClipboard((address != null ? address + ", " : "") + street, activity.getResources().getString(R.string.address_copied));
                activity.findViewById(R.id.copyBtn).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        });
    }
}
