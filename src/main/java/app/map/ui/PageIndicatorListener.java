/*
 * Moves the filter page indicator overlay in step with ViewPager swipes by setting its left
 * margin; page selection and scroll state changes are ignored.
 */
package app.map.ui;

import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    public final MapFragment fragment;

    public PageIndicatorListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        FrameLayout.LayoutParams params =  (FrameLayout.LayoutParams) fragment.overlayView.getLayoutParams();
        // Page index plus fractional offset, times the overlay width; e.g. position 1, offset 0.5
        // and width 200 px give a margin of 300 px.
        params.leftMargin = (int) (fragment.overlayView.getWidth() * (positionOffset + position));
        fragment.overlayView.setLayoutParams(params);
    }


    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
