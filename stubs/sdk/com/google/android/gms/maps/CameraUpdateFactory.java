// Stand-in for the Google Maps SDK's CameraUpdateFactory (a map renderer backed by Google's service,
// not available here): camera changes on Web Mercator tiles of 256 dp at zoom 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((map, from) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((map, from) -> new CameraPosition(from.target, from.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((map, from) -> new CameraPosition(from.target, from.zoom - 1));
    }

    /** Centres the box and takes the largest zoom at which it fits the map's view, less padding (px) on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((map, from) -> {
            int width = map.view.getWidth(), height = map.view.getHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
            }
            double tilePx = 256 * map.view.getResources().getDisplayMetrics().density;
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
            double scale = Math.min((width - 2.0 * padding) / (spanX * tilePx), (height - 2.0 * padding) / (spanY * tilePx));
            LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(centre, (float) (Math.log(scale) / Math.log(2)));
        });
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
