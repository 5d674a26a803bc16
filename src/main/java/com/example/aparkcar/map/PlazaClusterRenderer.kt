/*
 * Renders plaza markers through the library's default cluster renderer and overrides only the rule
 * for when grouped items are drawn as a cluster.
 */
package com.example.aparkcar.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class PlazaClusterRenderer(
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<PlazaClusterItem>
) : DefaultClusterRenderer<PlazaClusterItem>(context, map, clusterManager) {

    /**
     * A cluster of size 2 shows as one grouped icon, while size 1 keeps its own marker.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<PlazaClusterItem>): Boolean {
        // Se agrupa en cuanto el cluster contiene más de un marcador.
        return cluster.size > 1
    }
}
