// Stand-in for maps-utils' ClusterItem (the Google Maps SDK's clustering library, whose map is not
// available here): what ClusterManager groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();

    /** Stacking order of the item's marker; null for the renderer's default. */
    Float getZIndex();
}
