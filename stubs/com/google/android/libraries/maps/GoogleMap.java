// Stand-in for the Maps SDK's GoogleMap: keeps the markers, polylines and polygons the app adds and the camera it sets, calls the app's listeners; draws nothing.
package com.google.android.libraries.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.libraries.maps.it.zzv;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polygon;
import com.google.android.libraries.maps.model.PolygonOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0f, 0, 0);
    private float minZoom = 2.0f;
    private float maxZoom = 21.0f;
    private MapStyleOptions mapStyle;
    private CancelableCallback pendingCallback;
    private int cameraMoves;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    GoogleMap(View view) { this.view = view; }
    public CameraPosition getCameraPosition() { return camera; }
    public void moveCamera(CameraUpdate update) { changeCamera(update, null); }
    /**
     * Nothing animates here: the Maps SDK moves the camera over time and calls onCameraMove
     * repeatedly, while this stub reports one move.
     */
    public void animateCamera(CameraUpdate update) { changeCamera(update, null); }
    public void animateCamera(CameraUpdate update, CancelableCallback callback) { changeCamera(update, callback); }

    /** The camera takes its new place at once; the move, the callback's finish and the idle are told on the main looper. */
    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        zzv change = (zzv) ObjectWrapper.unwrap(update.zza());
        CameraPosition next = change.zza(camera, width(), height());
        camera = new CameraPosition(next.target, clampZoom(next.zoom), next.tilt, next.bearing);
        CancelableCallback interrupted = pendingCallback;
        pendingCallback = callback;
        if (interrupted != null) interrupted.onCancel();
        final int move = ++cameraMoves;
        handler.post(() -> {
            if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
            if (callback != null && pendingCallback == callback) { pendingCallback = null; callback.onFinish(); }
            if (move == cameraMoves && onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    private float clampZoom(float zoom) { return Math.max(minZoom, Math.min(maxZoom, zoom)); }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        maxZoom = Math.max(maxZoom, minZoom);
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom), camera.tilt, camera.bearing);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        minZoom = Math.min(minZoom, maxZoom);
        camera = new CameraPosition(camera.target, clampZoom(camera.zoom), camera.tilt, camera.bearing);
    }

    /** Nothing is drawn, so the padding is not kept. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public Projection getProjection() { return new Projection(camera, width(), height()); }
    /**
     * Always accepts the style here, while the Maps SDK returns false when it finds problems in
     * the style.
     */
    public boolean setMapStyle(MapStyleOptions style) { mapStyle = style; return true; }
    public MapStyleOptions getMapStyle() { return mapStyle; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        // The circle is not kept here, whereas the Maps SDK draws it.
        return new Circle(options);
    }

    /** The markers on the map now (removed ones are gone), in the order added. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    /**
     * getMarkers, getPolylines and getPolygons are not in the Maps SDK's GoogleMap; they give
     * copies of the lists this stub keeps.
     */
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { onCameraMoveListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }

    /** The map has nothing to load, so the callback comes on the next turn of the main looper. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        handler.post(() -> {
            if (callback != null && onMapLoadedCallback == callback) { onMapLoadedCallback = null; callback.onMapLoaded(); }
        });
    }

    /** The snapshot is the map view as drawn (its plain surface). */
    public void snapshot(final SnapshotReadyCallback callback) {
        handler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /** A tap on a marker, as a user makes it: the app's listener first; if it does not consume the tap, the camera centres on the marker and its info window shows. */
    public boolean clickMarker(Marker marker) {
        // clickMarker and clickMap are not in the Maps SDK; they play a user's taps through the
        // app's listeners.
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return true;
        if (marker.getTitle() != null) marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    /** A tap on the map away from any marker, as a user makes it. */
    public void clickMap(LatLng point) {
        for (Marker marker : markers) marker.hideInfoWindow();
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    private int width() { return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels; }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
