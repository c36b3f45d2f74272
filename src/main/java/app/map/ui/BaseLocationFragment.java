package app.map.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;
import com.google.android.libraries.maps.GoogleMap;

import java.lang.ref.WeakReference;

import rf.poputi.R;

/**
 * Common fragment code encapsulating location acquisitions. To use inherit from this class instead of Fragment
 * and call requestLocation whenever you want to fetch/refresh location.
 */
public abstract class BaseLocationFragment extends Fragment implements k.n.a.e.c {
     public k.n.a.a locationManager;
     public GoogleMap map;


    /**
     * Starts a location request; the location manager is created in onCreate.
     */
    public void requestLocation() {
        // Calling this before onCreate has built the manager throws.
        if (locationManager != null) {
            locationManager.c();
        } else {
            throw new IllegalStateException("locationManager is null. Make sure you call super.initialize " +
                    "before attempting to getLocation");
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the location manager. Like the lifecycle methods below, this needs
        // onCreate to have run first, or locationManager is null.
        locationManager.c.j(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context rather than the activity.
        k.n.a.a.b builder = new k.n.a.a.b(requireActivity().getApplicationContext());


        // This cast makes the class usable only by MapFragment. Any other subclass throws
        // ClassCastException in onCreate.
        MapFragment fragment = (MapFragment) this;
        // high-accuracy location request every 2.5 s, at most once per second
        com.google.android.gms.location.LocationRequest locationRequest = new com.google.android.gms.location.LocationRequest();
        locationRequest.setInterval(2500);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // enable location updates
        k.n.a.c.d.b config = new k.n.a.c.d.b();
        config.a = true;

        // permission configuration with the toast text
        k.n.a.c.e.b settingsConfig = new k.n.a.c.e.b();
        settingsConfig.a = fragment.getString(R.string.permission_required_toast);
        config.b = settingsConfig.a();

        // set location request configuration
        k.n.a.c.c.b locationRequestConfig = new k.n.a.c.c.b();
        locationRequestConfig.a = locationRequest;
        config.c = locationRequestConfig.a();

        // set popup configuration
        k.n.a.c.a.b popupConfig = new k.n.a.c.a.b();
        popupConfig.c = fragment.getString(R.string.popup_text_turn_on_location);
        popupConfig.a = 10.0F;
        config.d = popupConfig.a();   // build config object

        builder.c = config.a();
        // the library keeps only weak references to this fragment
        k.n.a.g.a contextHolder = builder.a;
        // Slot b is given an empty reference and slot c holds this fragment.
        contextHolder.b = new WeakReference<>(null);
        contextHolder.c = new WeakReference<>(this);
        // This fragment receives the callbacks l and f below. Both are empty here, so subclasses
        // must override them to react.
        builder.b = this;   // provide the interface so library knows which method to call
        // The manager exists only from this point on. Resume, pause and destroy all go through it.
        locationManager = builder.a();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationManager.d.g(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded after super.onResume, so the fragment is resumed before the manager is.
        locationManager.c.m();
    }

    @Override
    public void onPause() {
        // Forwarded before super.onPause, so the manager stops before the fragment pauses.
        locationManager.c.l();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Forwarded before super.onDestroy, while the fragment is still whole.
        locationManager.c.k();
        super.onDestroy();
    }

    @Override
    public void l(boolean status) {}

    @Override
    public void f(int resultCode) {}
}
