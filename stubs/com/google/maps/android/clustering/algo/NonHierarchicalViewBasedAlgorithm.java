// Stand-in for android-maps-utils' NonHierarchicalViewBasedAlgorithm: groups the items around the screen that lie within 100 dp of one another at the camera's zoom.
package com.google.maps.android.clustering.algo;

import android.content.res.Resources;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalViewBasedAlgorithm<T extends ClusterItem> {
    private static final int MAX_DISTANCE_DP = 100;
    private final int screenWidth;
    private final int screenHeight;

    public NonHierarchicalViewBasedAlgorithm(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Items within a screen's width and height of the camera target (so one screen beyond each
     * edge) are clustered; the rest are left out. Each cluster sits at its first item.
     */
    public Set<Cluster<T>> getClusters(Collection<T> items, CameraPosition camera) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Uses the fractional zoom, unlike android-maps-utils, which takes the integer part of the
        // camera zoom.
        double world = 256.0 * density * Math.pow(2.0, camera.zoom);
        double centerX = x(camera.target.longitude) * world;
        double centerY = y(camera.target.latitude) * world;
        List<T> near = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        for (T item : items) {
            double dx = x(item.getPosition().longitude) * world - centerX;
            // The shorter way round the world counts.
            if (dx > world / 2) dx -= world;
            if (dx < -world / 2) dx += world;
            double dy = y(item.getPosition().latitude) * world - centerY;
            if (Math.abs(dx) <= screenWidth && Math.abs(dy) <= screenHeight) {
                near.add(item);
                points.add(new double[]{dx, dy});
            }
        }
        double span = MAX_DISTANCE_DP * density;
        boolean[] taken = new boolean[near.size()];
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (int i = 0; i < near.size(); i++) {
            if (taken[i]) continue;
            StaticCluster<T> cluster = new StaticCluster<>(near.get(i).getPosition());
            // Each item stays in the first cluster that takes it, unlike android-maps-utils, which
            // moves an item to a nearer cluster found later.
            for (int j = i; j < near.size(); j++) {
                if (!taken[j] && Math.abs(points.get(j)[0] - points.get(i)[0]) <= span
                        && Math.abs(points.get(j)[1] - points.get(i)[1]) <= span) {
                    taken[j] = true;
                    cluster.add(near.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double x(double longitude) { return (longitude + 180.0) / 360.0; }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }
}
