// Stand-in for maps-utils' ClusterManager (the Google Maps SDK's clustering library, whose map is not
// available here): groups the items that lie within 100 dp of each other at the camera's zoom, has its
// renderer draw the groups, and handles the map's camera-idle, marker and info-window events.
package com.google.maps.android.clustering;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private static final double MAX_DISTANCE_DP = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onClustersChanged(Collections.emptySet());
        this.renderer = renderer;
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Each group starts at the first item not yet grouped and takes the others inside its 100 dp square. */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        double worldDp = 256 * Math.pow(2, clusteredZoom);
        List<T> left = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!left.isEmpty()) {
            LatLng seed = left.get(0).getPosition();
            List<T> members = new ArrayList<>();
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                LatLng p = item.getPosition();
                double dx = (p.longitude - seed.longitude) / 360 * worldDp;
                double dy = (mercatorY(p.latitude) - mercatorY(seed.latitude)) * worldDp;
                if (Math.abs(dx) <= MAX_DISTANCE_DP && Math.abs(dy) <= MAX_DISTANCE_DP) {
                    members.add(item);
                    it.remove();
                }
            }
            clusters.add(new Group<>(seed, members));
        }
        renderer.onClustersChanged(clusters);
    }

    /** Groups again when the zoom has changed since the last grouping. */
    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) cluster();
    }

    /** A tap on a cluster's marker goes to the cluster click listener; a single item's is left to the map. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }

    /** No info-window listener of the manager's is set by the app, so an info-window tap does nothing. */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static final class Group<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items;

        Group(LatLng position, List<T> items) {
            this.position = position;
            this.items = items;
        }

        @Override public LatLng getPosition() { return position; }

        @Override public Collection<T> getItems() { return Collections.unmodifiableList(items); }

        @Override public int getSize() { return items.size(); }
    }
}
