// Stand-in for yayandroid LocationManager's PermissionConfiguration: the text shown before the location permission is asked again.
package com.yayandroid.locationmanager.configuration;

public final class PermissionConfiguration {
    private String rationaleMessage = "";

    private PermissionConfiguration() {
    }

    public String rationaleMessage() { return rationaleMessage; }

    public static final class Builder {
        private final PermissionConfiguration built = new PermissionConfiguration();

        public Builder rationaleMessage(String message) { built.rationaleMessage = message; return this; }
        public PermissionConfiguration build() { return built; }
    }
}
