package app.galrotix.map;

import android.view.View;

import j.p.q_2;

import rf.poputi.Views.Support.GalroTix.GalroTixActivity;

/**
 * A true result shows the spots indicator. A false result uses GONE, so the indicator takes no
 * layout space. A null result throws on unboxing.
 */
public final class VisibilityCallback implements q_2 {

    public final GalroTixActivity activity;

    public VisibilityCallback(GalroTixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object result) {
        Boolean visible = (Boolean) result;
        activity.loadSpotsIndicator.setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);
    }
}
