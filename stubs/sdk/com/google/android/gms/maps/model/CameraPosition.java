// Stand-in for the Google Maps SDK's CameraPosition (part of a map renderer backed by Google's
// service, not available here): where the map looks and how close.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
