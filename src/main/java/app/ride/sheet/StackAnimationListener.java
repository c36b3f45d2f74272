/*
 * Holds the sheet, the stacked TariffPagerAdapter and its StackLayoutManager, plus a
 * currentPosition that starts at 0. TransportResponseObserver installs an instance as the
 * ScaleTransformer's callback before it sets the adapter.
 */
package app.ride.sheet;

import com.littlemango.stacklayoutmanager.StackLayoutManager;

import tariff.carousel.stack.TransformCallback;

public class StackAnimationListener implements TransformCallback {

    public final TariffPagerAdapter adapter;
    public final StackLayoutManager layoutManager;
    public final TransportSheetFragment sheet;
    public int currentPosition;

    public StackAnimationListener(TransportSheetFragment sheet, TariffPagerAdapter adapter, StackLayoutManager layoutManager) {
        this.sheet = sheet;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.currentPosition = 0;
    }
}
