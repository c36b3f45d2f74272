// Stand-in for android-maps-utils' Cluster: a group of items drawn as one marker.
package com.google.maps.android.clustering;

import com.google.android.libraries.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
