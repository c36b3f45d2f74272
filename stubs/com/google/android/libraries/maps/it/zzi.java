// Stand-in for the Maps SDK's internal marker image named by an asset.
package com.google.android.libraries.maps.it;

final class zzi {
    final String assetName;

    zzi(String assetName) { this.assetName = assetName; }

    @Override
    public String toString() { return "asset " + assetName; }
}
