/*
 * Work posted to run later. If the sheet is still attached, it pulls the bottom action card down
 * with a -8 dp bottom margin, recomputes the sheet's expanded offset for the given page, and asks
 * the sheet to refresh.
 */
package app.transport.sheet;

import android.view.ViewGroup;

import app.util.UtilsKt;

public class BottomMarginUpdater implements Runnable {
    public final TransportSheetFragment fragment;
    public final app.ride.sheet.TransportSheetFragment item;

    public BottomMarginUpdater(TransportSheetFragment transportSheetFragment, app.ride.sheet.TransportSheetFragment page) {
        this.fragment = transportSheetFragment;
        this.item = page;
    }

    @Override
    public void run() {
        // The check matters because this runs after a delay, and a detached sheet may have no view
        // for the offset calculation.
        if (this.fragment.isAdded()) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.fragment.bottomActionCard.getLayoutParams();
            marginLayoutParams.bottomMargin = UtilsKt.dpToPx(-8.0f);
            // The layout params are set back so the view applies the changed margin.
            this.fragment.bottomActionCard.setLayoutParams(marginLayoutParams);
            TransportSheetFragment transportSheetFragment = this.fragment;
            TransportSheetFragment.adjustExpandedOffset(transportSheetFragment, this.item, transportSheetFragment.getView());
            this.fragment.onRefreshRequested();
        }
    }
}
