/*
 * Observes the redeem response. On success it returns the new promocode to the calling activity
 * and closes the redeem screen. On failure it shows the errors as a short toast and leaves the
 * screen open.
 */
package app.bonuses.redeem;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import java.util.Objects;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Bonuses.RedeemBonus.RedeemBonusActivity;

import app.util.UtilsKt;

public final class RedeemResultCallback implements Observer {
    public final RedeemBonusActivity.RedeemActivityTarget listener;

    public RedeemResultCallback(RedeemBonusActivity.RedeemActivityTarget listener) {
        this.listener = listener;
    }

    @Override
    public final void onChanged(Object o) {
        RedeemBonusActivity.RedeemActivityTarget listener = this.listener;
        SimpleResponse simpleResponse = (SimpleResponse) o;
        Objects.requireNonNull(listener);
        if (simpleResponse.isSuccess()) {
            // The data must be Parcelable, or the cast throws.
            listener.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("new_promocode", (Parcelable) simpleResponse.getData()));
            // The result is set before `finish`, so the caller receives `RESULT_OK` with the
            // `"new_promocode"` extra.
            listener.activity.finish();
            return;
        }
        // Reached only on failure, because the success branch returns.
        UtilsKt.showShortToast(simpleResponse.getErrors());
    }
}
