/*
 * Observes the promo-history response for `BonusesActivity`. On success with an empty list it adds
 * the empty-history label. With data it hides that label, replaces the adapter's list contents and
 * refreshes every row. On failure it shows the errors as a short toast.
 */
package app.bonuses;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Bonuses.BonusesActivity;

import app.util.UtilsKt;

public final class PromoHistoryCallback implements Observer {
    public final BonusesActivity activity;

    public PromoHistoryCallback(BonusesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        BonusesActivity activity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) o;
        Objects.requireNonNull(activity);
        if (simpleResponse.isSuccess()) {
            // The response data must be a `List`, or this cast throws.
            if (((List) simpleResponse.getData()).size() == 0) {
                UtilsKt.addRegisteredAtLabel(R.string.empty_promo_history, activity);
            } else {
                // The label is hidden only if it already exists in the layout.
                if (activity.findViewById(R.id.registeredAtText) != null) {
                    activity.findViewById(R.id.registeredAtText).setVisibility(View.GONE);
                }
                // Clearing first makes each response replace the list rather than append to it.
                activity.adapter.promocodes.clear();
                activity.adapter.promocodes.addAll((Collection) simpleResponse.getData());
                activity.adapter.notifyDataSetChanged();
            }
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
    }
}
