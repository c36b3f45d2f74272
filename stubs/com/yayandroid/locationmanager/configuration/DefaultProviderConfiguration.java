// Stand-in for yayandroid LocationManager's DefaultProviderConfiguration: the text asking to turn GPS on, and the accuracy that is good enough.
package com.yayandroid.locationmanager.configuration;

public final class DefaultProviderConfiguration {
    private String gpsMessage = "";
    private float acceptableAccuracy = 5.0f;

    private DefaultProviderConfiguration() {
    }

    public String gpsMessage() { return gpsMessage; }
    public float acceptableAccuracy() { return acceptableAccuracy; }

    public static final class Builder {
        private final DefaultProviderConfiguration built = new DefaultProviderConfiguration();

        public Builder gpsMessage(String message) { built.gpsMessage = message; return this; }
        public Builder acceptableAccuracy(float meters) { built.acceptableAccuracy = meters; return this; }
        public DefaultProviderConfiguration build() { return built; }
    }
}
