/*
 * Observes a Boolean loading flag for `RedeemBonusActivity`. `true` shows the loading dialog, and
 * `false` runs `postDelayedActivityAction` on the same activity.
 */
package app.bonuses.redeem;

import androidx.lifecycle.Observer;

import java.util.Objects;

import rf.poputi.Views.Bonuses.RedeemBonus.RedeemBonusActivity;

import app.util.UtilsKt;

public final class RedeemProgressCallback implements Observer {
    public final RedeemBonusActivity activity;

    public RedeemProgressCallback(RedeemBonusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        RedeemBonusActivity activity = this.activity;
        // A null value would throw when it is unboxed on the next check.
        Boolean it = (Boolean) o;
        Objects.requireNonNull(activity);
        if (it.booleanValue()) {
            UtilsKt.setLoadingDialog(activity);
        } else {
            UtilsKt.postDelayedActivityAction(activity);
        }
    }
}
