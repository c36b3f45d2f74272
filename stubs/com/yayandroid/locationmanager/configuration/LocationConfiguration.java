// Stand-in for yayandroid LocationManager's LocationConfiguration: keep tracking or not, and the other configurations.
package com.yayandroid.locationmanager.configuration;

public final class LocationConfiguration {
    private boolean keepTracking;
    private PermissionConfiguration permission;
    private GooglePlayServicesConfiguration googlePlayServices;
    private DefaultProviderConfiguration defaultProviders;

    private LocationConfiguration() {
    }

    public boolean keepTracking() { return keepTracking; }
    public PermissionConfiguration permissionConfiguration() { return permission; }
    public GooglePlayServicesConfiguration googlePlayServicesConfiguration() { return googlePlayServices; }
    public DefaultProviderConfiguration defaultProviderConfiguration() { return defaultProviders; }

    public static final class Builder {
        private final LocationConfiguration built = new LocationConfiguration();

        public Builder keepTracking(boolean keepTracking) { built.keepTracking = keepTracking; return this; }
        public Builder askForPermission(PermissionConfiguration configuration) { built.permission = configuration; return this; }
        public Builder useGooglePlayServices(GooglePlayServicesConfiguration configuration) { built.googlePlayServices = configuration; return this; }
        public Builder useDefaultProviders(DefaultProviderConfiguration configuration) { built.defaultProviders = configuration; return this; }
        /**
         * Builds even with no provider configuration in this stub; the library's build() throws
         * IllegalStateException unless at least one is set.
         */
        public LocationConfiguration build() { return built; }
    }
}
