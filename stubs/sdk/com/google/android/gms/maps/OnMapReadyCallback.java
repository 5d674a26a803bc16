// Stand-in for the Google Maps SDK's OnMapReadyCallback (a map renderer backed by Google's service,
// not available here): told when SupportMapFragment's GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
