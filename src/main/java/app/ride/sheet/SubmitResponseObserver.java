/*
 * Handles the SimpleResponse of a submit action. Every response, success or not, styles the bottom
 * button as disabled and posts an EnableButtonRunnable on it. Only a failed response also shows
 * its errors as a short toast.
 */
package app.ride.sheet;

import android.widget.Button;

import androidx.lifecycle.Observer;

import rf.poputi.Data.Models.SimpleResponse;

import app.util.UtilsKt;

public final class SubmitResponseObserver implements Observer {
    public final TransportSheetFragment.ActionClickListener clickListener;
    public final Button button;

    public SubmitResponseObserver(TransportSheetFragment.ActionClickListener clickListener, Button button) {
        this.clickListener = clickListener;
        this.button = button;
    }

    @Override
    public final void onChanged(Object o) {
        TransportSheetFragment.ActionClickListener clickListener = this.clickListener;
        Button button = this.button;
        SimpleResponse response = (SimpleResponse) o;
        UtilsKt.styleBottomButton(button, false);
        // Re-enable the button after 10 seconds
        button.postDelayed(new EnableButtonRunnable(clickListener, button), 10000L);
        // Success needs no extra handling here; the button still waits out the delay before it is
        // styled as enabled again.
        if (!response.isSuccess()) {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
