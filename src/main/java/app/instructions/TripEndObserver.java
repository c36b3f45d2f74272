package app.instructions;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import j.p.q_2;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Instructions.InstructionsActivity;

import app.util.UtilsKt;

public final class TripEndObserver implements q_2 {

    public final InstructionsActivity activity;

    public TripEndObserver(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object o) {
        // getData must be Parcelable or null, or the casts below throw.
        SimpleResponse response = (SimpleResponse) o;
        if (response.isSuccess()) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ending_trip", (Parcelable) response.getData()));
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("ending_trip", (Parcelable) response.getData()));
            UtilsKt.showErrors(activity, response.getErrors());
        }
    }

}
