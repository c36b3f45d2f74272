/*
 * Handles the response to ending a trip for InstructionsActivity. On success it returns RESULT_OK
 * with the response data under the "ending_trip" extra and finishes. On failure it sets
 * RESULT_CANCELED with the same extra and shows the errors in an attention dialog, leaving the
 * activity open.
 */
package app.instructions;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Instructions.InstructionsActivity;

import app.util.UtilsKt;

public final class TripEndObserver implements Observer {

    public final InstructionsActivity activity;

    public TripEndObserver(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        SimpleResponse response = (SimpleResponse) o;
        if (response.isSuccess()) {
            // The data is cast to Parcelable so that the Intent accepts it; data that is not
            // Parcelable throws ClassCastException.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ending_trip", (Parcelable) response.getData()));
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("ending_trip", (Parcelable) response.getData()));
            UtilsKt.showAttentionDialog(activity, response.getErrors());
        }
    }

}
