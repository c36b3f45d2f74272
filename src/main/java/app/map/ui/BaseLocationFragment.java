package app.map.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;
import com.google.android.libraries.maps.GoogleMap;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.configuration.PermissionConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

import rf.poputi.R;

/**
 * Common fragment code encapsulating location acquisitions. To use inherit from this class instead of Fragment
 * and call requestLocation whenever you want to fetch/refresh location.
 */
public abstract class BaseLocationFragment extends Fragment implements LocationListener {
     public LocationManager locationManager;
     public GoogleMap map;


    /**
     * Starts a location request; the location manager is created in onCreate.
     */
    public void requestLocation() {
        // Calling this before onCreate has built the manager throws.
        if (locationManager != null) {
            locationManager.get();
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
        locationManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context rather than the activity.
        LocationManager.Builder builder = new LocationManager.Builder(requireActivity().getApplicationContext());


        // This cast makes the class usable only by MapFragment. Any other subclass throws
        // ClassCastException in onCreate.
        MapFragment fragment = (MapFragment) this;
        // high-accuracy location request every 2.5 s, at most once per second
        com.google.android.gms.location.LocationRequest locationRequest = new com.google.android.gms.location.LocationRequest();
        locationRequest.setInterval(2500);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // enable location updates
        LocationConfiguration.Builder config = new LocationConfiguration.Builder();
        config.keepTracking(true);

        // permission configuration with the toast text
        PermissionConfiguration.Builder settingsConfig = new PermissionConfiguration.Builder();
        settingsConfig.rationaleMessage(fragment.getString(R.string.permission_required_toast));
        config.askForPermission(settingsConfig.build());

        // set location request configuration
        GooglePlayServicesConfiguration.Builder locationRequestConfig = new GooglePlayServicesConfiguration.Builder();
        locationRequestConfig.locationRequest(locationRequest);
        config.useGooglePlayServices(locationRequestConfig.build());

        // set popup configuration
        DefaultProviderConfiguration.Builder popupConfig = new DefaultProviderConfiguration.Builder();
        popupConfig.gpsMessage(fragment.getString(R.string.popup_text_turn_on_location));
        popupConfig.acceptableAccuracy(10.0F);
        config.useDefaultProviders(popupConfig.build());   // build config object

        builder.configuration(config.build());
        // the library keeps only weak references to this fragment
        // The activity slot is given an empty reference and the fragment slot holds this fragment.
        builder.fragment(this);
        // This fragment receives the callbacks onPermissionGranted and onLocationFailed below. Both
        // are empty here, so subclasses must override them to react.
        builder.notify(this);   // provide the interface so library knows which method to call
        // The manager exists only from this point on. Resume, pause and destroy all go through it.
        locationManager = builder.build();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded after super.onResume, so the fragment is resumed before the manager is.
        locationManager.onResume();
    }

    @Override
    public void onPause() {
        // Forwarded before super.onPause, so the manager stops before the fragment pauses.
        locationManager.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Forwarded before super.onDestroy, while the fragment is still whole.
        locationManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPermissionGranted(boolean status) {}

    @Override
    public void onLocationFailed(int resultCode) {}
}
