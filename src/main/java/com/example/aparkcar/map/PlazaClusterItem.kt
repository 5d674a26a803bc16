/*
 * Adapts a plaza's position, title and snippet to the clustering library's item interface, and
 * carries an optional plaza id alongside them.
 */
package com.example.aparkcar.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

data class PlazaClusterItem(
    val plazaId: Long?,
    private val latLng: LatLng,
    private val title: String,
    private val snippet: String
) : ClusterItem {
    override fun getPosition(): LatLng = latLng
    override fun getTitle(): String = title
    override fun getSnippet(): String = snippet
    /**
     * No z-index is supplied for plaza markers.
     */
    override fun getZIndex(): Float? = null
}
