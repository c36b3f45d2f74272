// Stand-in for android-maps-utils' ClusterManager: keeps the items, clusters them at the map's camera (synchronously) and hands the clusters to its renderer; routes marker taps to the cluster listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private NonHierarchicalViewBasedAlgorithm<T> algorithm;
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        MarkerManager markerManager = new MarkerManager(map);
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        // The default here is a view-based algorithm sized to the screen, unlike
        // android-maps-utils, whose default is distance-based and wrapped in a screen-based
        // adapter.
        this.algorithm = new NonHierarchicalViewBasedAlgorithm<>(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager.Collection getMarkerCollection() { return markers; }
    public MarkerManager.Collection getClusterMarkerCollection() { return clusterMarkers; }
    public DefaultClusterRenderer<T> getRenderer() { return renderer; }

    /** The old renderer's markers go; the new renderer draws on the next cluster(). */
    public void setRenderer(DefaultClusterRenderer<T> renderer) { this.renderer.clear(); this.renderer = renderer; }
    /**
     * Items stay with the manager, so nothing is copied, and no recluster follows, unlike the
     * library's setAlgorithm, which ends by calling cluster().
     */
    public void setAlgorithm(NonHierarchicalViewBasedAlgorithm<T> algorithm) { this.algorithm = algorithm; }
    public void addItem(T item) { items.add(item); }
    public void clearItems() { items.clear(); }

    /** Clusters the items at the current camera and redraws them at once. */
    public void cluster() { renderer.onClustersChanged(algorithm.getClusters(new ArrayList<>(items), map.getCameraPosition())); }

    @Override
    public void onCameraIdle() { cluster(); }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) { this.onClusterClickListener = listener; }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }
}
