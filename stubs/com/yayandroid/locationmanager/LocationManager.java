// Stand-in for yayandroid LocationManager: asks for the location permission through the given activity or fragment, then hands on to android.location.LocationManager (GPS and network providers) and tells the listener.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.constants.FailType;
import com.yayandroid.locationmanager.constants.ProcessType;
import com.yayandroid.locationmanager.listener.LocationListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

public class LocationManager {
    private static final int RUNTIME_PERMISSION = 23;
    private static final int GPS_ENABLE = 26;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Context context;
    private final LocationConfiguration configuration;
    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;
    private final android.location.LocationManager system;
    private LocationListener listener;
    private boolean tracking;
    private boolean paused;
    private boolean askedForGps;

    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) { deliver(location); }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) { if (listener != null) listener.onProviderEnabled(provider); }

        @Override
        public void onProviderDisabled(String provider) { if (listener != null) listener.onProviderDisabled(provider); }
    };

    private LocationManager(Builder builder) {
        this.context = builder.context;
        this.configuration = builder.configuration;
        this.activity = new WeakReference<>(builder.activity);
        this.fragment = new WeakReference<>(builder.fragment);
        this.listener = builder.listener;
        this.system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Gets the location; asks for the permission first when it is missing (with the rationale text when Android says to show one). */
    public void get() {
        // Google Play services is never used here; the library tries it first when a
        // googlePlayServicesConfiguration is set and falls back to the default providers.
        if (hasPermission()) {
            if (listener != null) listener.onPermissionGranted(true);
            locate();
            return;
        }
        Activity host = host();
        if (configuration.permissionConfiguration() == null || host == null) {
            fail(FailType.PERMISSION_DENIED);
            return;
        }
        if (listener != null) listener.onProcessTypeChanged(ProcessType.ASKING_PERMISSIONS);
        Runnable request = () -> {
            if (fragment.get() != null) {
                fragment.get().requestPermissions(PERMISSIONS, RUNTIME_PERMISSION);
            } else if (activity.get() != null) {
                ActivityCompat.requestPermissions(activity.get(), PERMISSIONS, RUNTIME_PERMISSION);
            }
        };
        String rationale = configuration.permissionConfiguration().rationaleMessage();
        if (!rationale.isEmpty() && ActivityCompat.shouldShowRequestPermissionRationale(host, PERMISSIONS[0])) {
            ask(host, rationale, request, null);
        } else {
            request.run();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RUNTIME_PERMISSION) return;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                if (listener != null) listener.onPermissionGranted(false);
                locate();
                return;
            }
        }
        fail(FailType.PERMISSION_DENIED);
    }

    /** Back from the location settings: goes on with the providers that are on now. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GPS_ENABLE) startProviders();
    }

    public void onResume() { paused = false; if (tracking) requestUpdates(); }
    public void onPause() { paused = true; system.removeUpdates(updates); }

    public void onDestroy() {
        tracking = false;
        system.removeUpdates(updates);
        listener = null;
    }

    private boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    private Activity host() { return fragment.get() != null ? fragment.get().getActivity() : activity.get(); }

    private void ask(Activity host, String message, final Runnable yes, final Runnable no) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(host).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> yes.run());
        if (no != null) dialog.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> no.run());
        dialog.show();
    }

    /** With GPS off, asks once (with the configured text) to turn it on in the location settings. */
    private void locate() {
        DefaultProviderConfiguration defaults = configuration.defaultProviderConfiguration();
        Activity host = host();
        if (askedForGps || host == null || defaults == null || defaults.gpsMessage().isEmpty() || system.isProviderEnabled(GPS_PROVIDER)) {
            startProviders();
            return;
        }
        askedForGps = true;
        ask(host, defaults.gpsMessage(), () -> {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (fragment.get() != null) {
                fragment.get().startActivityForResult(settings, GPS_ENABLE);
            } else if (activity.get() != null) {
                activity.get().startActivityForResult(settings, GPS_ENABLE);
            }
        }, this::startProviders);
    }

    /** The newest last known fix comes first; then updates, unless that fix is accurate enough and tracking is off. */
    private void startProviders() {
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            fail(FailType.NETWORK_NOT_AVAILABLE);
            return;
        }
        if (listener != null) {
            listener.onProcessTypeChanged(providers.contains(GPS_PROVIDER)
                    ? ProcessType.GETTING_LOCATION_FROM_GPS_PROVIDER : ProcessType.GETTING_LOCATION_FROM_NETWORK_PROVIDER);
        }
        Location last = null;
        for (String provider : providers) {
            // Any last known fix is taken whatever its age; the library's default provider uses
            // one only within acceptableTimePeriod and acceptableAccuracy.
            Location known = system.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
        }
        tracking = true;
        if (last != null) deliver(last);
        // Every enabled provider is asked at once with no timeout; the library asks GPS and then
        // network, each with its own wait period.
        if (tracking && !paused) requestUpdates();
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{GPS_PROVIDER, NETWORK_PROVIDER}) {
            if (system.getAllProviders().contains(provider) && system.isProviderEnabled(provider)) providers.add(provider);
        }
        return providers;
    }

    /** Updates as often as the Google Play services request asks (its interval), from every provider that is on. */
    private void requestUpdates() {
        LocationRequest request = configuration.googlePlayServicesConfiguration() == null ? null
                : configuration.googlePlayServicesConfiguration().locationRequest();
        for (String provider : enabledProviders()) {
            // Uses the Play services request interval and no minimum distance, unlike the
            // library's default provider, which passes requiredTimeInterval and
            // requiredDistanceInterval from the default provider configuration.
            system.requestLocationUpdates(provider, request == null ? 0L : request.getInterval(), 0f, updates, Looper.getMainLooper());
        }
    }

    private void deliver(Location location) {
        if (listener != null) listener.onLocationChanged(location);
        DefaultProviderConfiguration defaults = configuration.defaultProviderConfiguration();
        if (!configuration.keepTracking() && (defaults == null || location.getAccuracy() <= defaults.acceptableAccuracy())) {
            tracking = false;
            system.removeUpdates(updates);
        }
    }

    private void fail(int type) { if (listener != null) listener.onLocationFailed(type); }

    public static class Builder {
        private final Context context;
        private LocationConfiguration configuration;
        private Activity activity;
        private Fragment fragment;
        private LocationListener listener;

        public Builder(Context context) { this.context = context; }
        public Builder configuration(LocationConfiguration configuration) { this.configuration = configuration; return this; }
        public Builder activity(Activity activity) { this.activity = activity; return this; }
        public Builder fragment(Fragment fragment) { this.fragment = fragment; return this; }
        public Builder notify(LocationListener listener) { this.listener = listener; return this; }

        public LocationManager build() {
            if (configuration == null) throw new IllegalStateException("You need to specify a LocationConfiguration instance.");
            return new LocationManager(this);
        }
    }
}
