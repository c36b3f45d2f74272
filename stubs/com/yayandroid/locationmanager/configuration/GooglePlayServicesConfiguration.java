// Stand-in for yayandroid LocationManager's GooglePlayServicesConfiguration: only its LocationRequest's interval is used (updates come from the platform providers).
package com.yayandroid.locationmanager.configuration;

import com.google.android.gms.location.LocationRequest;

public final class GooglePlayServicesConfiguration {
    /**
     * Stays null unless the builder sets one in this stub; the library's builder starts from a
     * default request.
     */
    private LocationRequest locationRequest;
    private boolean askForSettingsApi = true;

    private GooglePlayServicesConfiguration() {
    }

    public LocationRequest locationRequest() { return locationRequest; }
    public boolean askForSettingsApi() { return askForSettingsApi; }

    public static final class Builder {
        private final GooglePlayServicesConfiguration built = new GooglePlayServicesConfiguration();

        public Builder locationRequest(LocationRequest request) { built.locationRequest = request; return this; }
        public Builder askForSettingsApi(boolean ask) { built.askForSettingsApi = ask; return this; }
        public GooglePlayServicesConfiguration build() { return built; }
    }
}
