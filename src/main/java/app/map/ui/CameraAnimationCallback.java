/*
 * Camera animation callback run after the map flies to a parking: when the animation completes it
 * passes the stored serial number and fromRent flag to MapFragment.expandParkingsAndSelect.
 */
package app.map.ui;

import com.google.android.libraries.maps.GoogleMap;

public class CameraAnimationCallback implements GoogleMap.CancelableCallback {
    public final MapFragment fragment;
    public final String serialNumber;
    public final boolean fromRent;

    public CameraAnimationCallback(MapFragment fragment, String serialNumber, boolean fromRent) {
        this.fragment = fragment;
        this.serialNumber = serialNumber;
        this.fromRent = fromRent;
    }

    @Override
    public void onFinish() {
        MapFragment.expandParkingsAndSelect(fragment, serialNumber, fromRent);
    }

    /**
     * A cancelled animation does nothing, so nothing is expanded or selected.
     */
    @Override
    public void onCancel() {}
}
