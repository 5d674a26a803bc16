// Stand-in for maps-utils' Cluster (the Google Maps SDK's clustering library, whose map is not
// available here): items grouped by ClusterManager around one position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;
import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
