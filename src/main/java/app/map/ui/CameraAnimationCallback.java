package app.map.ui;

import com.google.android.libraries.maps.GoogleMap;

/**
 * Runs the parking expand-and-select only when the camera move completes. A cancelled move leaves
 * the parkings untouched.
 */
public class CameraAnimationCallback implements GoogleMap.CancelableCallback {
    public final MapFragment fragment;
    public final String tag;
    public final boolean expanded;

    public CameraAnimationCallback(MapFragment fragment, String tag, boolean expanded) {
        this.fragment = fragment;
        this.tag = tag;
        this.expanded = expanded;
    }

    @Override
    public void onFinish() {
        MapFragment.expandParkingsAndSelect(fragment, tag, expanded);
    }

    @Override
    public void onCancel() {}
}
