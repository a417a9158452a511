// Stand-in for the AMap SDK's CameraUpdateFactory (a renderer, not rebuilt): move the camera's target,
// set its zoom, or zoom one level in or out.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * The SDK also offers newLatLngZoom and newCameraPosition, absent here.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null, 0f);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, 0f);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, null, 1f);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, null, -1f);
    }
}
