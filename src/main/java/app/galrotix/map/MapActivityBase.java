/*
 * Base activity that connects a LocationManager to the activity lifecycle. onCreate builds the
 * controller from the subclass's createMapConfig, binds it to this activity, and registers this
 * activity as its listener. Every lifecycle, permission and activity-result callback is then
 * forwarded to the controller. The listener methods implemented here are empty, so subclasses
 * override only the ones they need. The controller is null until onCreate runs, and each
 * forwarding method relies on that.
 */
package app.galrotix.map;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.libraries.maps.GoogleMap;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.listener.LocationListener;

import androidx.appcompat.app.AppCompatActivity;

import rf.poputi.App;

public abstract class MapActivityBase extends AppCompatActivity implements LocationListener {

    public GoogleMap map;

    public LocationManager controller;

    /**
     * Called inside onCreate before the subclass's own onCreate body continues. It must not depend
     * on fields that the subclass sets later.
     */
    public abstract LocationConfiguration createMapConfig();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the controller finish flows it started, such as a location-settings
        // request.
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        LocationManager.Builder builder = new LocationManager.Builder(App.instance);
        builder.configuration(createMapConfig());
        // Bind the location helper to this activity, with no fragment
        // Weak references let the activity be collected even though the controller outlives it.
        builder.activity(this);
        // This activity receives the location updates and status callbacks.
        builder.notify(this);
        controller = builder.build();
    }

    @Override
    public void onDestroy() {
        // The controller is released before the activity's own teardown.
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller resumes only after the activity has resumed.
        controller.onResume();
    }

    @Override
    public void onProcessTypeChanged(int processType) {}

    @Override
    public void onPermissionGranted(boolean availability) {}

    @Override
    public void onLocationFailed(int statusCode) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
