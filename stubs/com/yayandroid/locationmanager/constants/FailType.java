// Stand-in for yayandroid LocationManager's FailType: why no location came.
package com.yayandroid.locationmanager.constants;

public final class FailType {
    public static final int PERMISSION_DENIED = 2;
    public static final int NETWORK_NOT_AVAILABLE = 3;

    private FailType() {
    }
}
