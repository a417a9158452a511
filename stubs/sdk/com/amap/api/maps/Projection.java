// Stand-in for the AMap SDK's Projection (a renderer, not rebuilt): a plain equirectangular projection
// around the camera: the camera target is the view's centre, north is up, and a degree spans
// 256 * 2^zoom / 360 pixels both ways.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, camera.zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        double ppd = pixelsPerDegree();
        double x = width / 2.0 + (latLng.longitude - camera.target.longitude) * ppd;
        // Latitude scales linearly here; the SDK's Mercator projection stretches it away from the
        // equator, so positions far from the target differ.
        double y = height / 2.0 - (latLng.latitude - camera.target.latitude) * ppd;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double ppd = pixelsPerDegree();
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / ppd,
                camera.target.longitude + (point.x - width / 2.0) / ppd);
    }
}
