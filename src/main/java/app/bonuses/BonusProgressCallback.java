/*
 * Observes a Boolean loading flag for `BonusesActivity`. `true` shows the loading dialog, and
 * `false` runs `postDelayedActivityAction` on the same activity.
 */
package app.bonuses;

import androidx.lifecycle.Observer;

import java.util.Objects;

import rf.poputi.Views.Bonuses.BonusesActivity;

import app.util.UtilsKt;

public final class BonusProgressCallback implements Observer {
    public final BonusesActivity activity;

    public BonusProgressCallback(BonusesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        BonusesActivity activity = this.activity;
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
