package app.galrotix.map;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.libraries.maps.GoogleMap;

import j.b.c.k_2;

import java.lang.ref.WeakReference;

import rf.poputi.App;

/**
 * Builds the location controller in onCreate and forwards lifecycle, activity results and
 * permission results to it. Subclasses supply the config.
 */
public abstract class MapActivityBase extends k_2 implements k.n.a.e.c {

    public GoogleMap map;

    public k.n.a.a controller;

    /**
     * Called during onCreate, before the controller exists.
     */
    public abstract k.n.a.c.d createMapConfig();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller is only set in onCreate, so every forward here relies on onCreate having
        // run first.
        controller.c.j(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        k.n.a.a.b builder = new k.n.a.a.b(App.instance);
        builder.c = createMapConfig();
        // Bind the location helper to this activity, with no fragment
        k.n.a.g.a refs = builder.a;
        // Weak references let the activity be collected even though the controller outlives it.
        refs.b = new WeakReference<>(this);
        refs.c = new WeakReference<>(null);
        builder.b = this;
        controller = builder.a();
    }

    @Override
    public void onDestroy() {
        // The controller is released before the activity tears down, and resumed only after
        // super.onResume.
        controller.c.k();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        controller.c.l();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        controller.d.g(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.c.m();
    }

    /**
     * Intentionally empty; subclasses override the callbacks they need.
     */
    @Override
    public void l(boolean availability) {}

    @Override
    public void f(int statusCode) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
