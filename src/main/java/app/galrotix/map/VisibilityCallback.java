/*
 * Observer that shows the activity's loading indicator when the value is true. For false it sets
 * GONE, which also removes the indicator from layout. A null value would throw when unboxed.
 */
package app.galrotix.map;

import android.view.View;

import androidx.lifecycle.Observer;

import rf.poputi.Views.Support.GalroTix.GalroTixActivity;

public final class VisibilityCallback implements Observer {

    public final GalroTixActivity activity;

    public VisibilityCallback(GalroTixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object result) {
        Boolean visible = (Boolean) result;
        activity.loadingIndicator.setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);
    }
}
