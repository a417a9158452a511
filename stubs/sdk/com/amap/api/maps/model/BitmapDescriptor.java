// Stand-in for the AMap SDK's BitmapDescriptor (a renderer, not rebuilt): a marker icon, kept as the
// drawable resource id that the MapView draws.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
