/*
 * Observer that shows the loadingRelative view for true and sets it GONE for false; a null value
 * throws on unboxing.
 */
package app.ride.sheet;

import android.view.View;

import androidx.lifecycle.Observer;

import rf.poputi.R;

public final class VisibilityObserver implements Observer {
    public final View view;

    public VisibilityObserver (View view) {
        this.view = view;
    }

    @Override
    public final void onChanged(Object o) {
        view.findViewById(R.id.loadingRelative).setVisibility((boolean) o ? View.VISIBLE : View.GONE);
    }
}
