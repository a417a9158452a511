// Stand-in for the AMap SDK's Marker (a renderer, not rebuilt): a point on the map with an icon, a
// title and an attached object; remove() takes it off the map that holds it.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final List<Marker> owner;
    private final View view;
    private Object object;

    /** Made by AMap.addMarker: owner is the map's marker list, view the MapView that draws it. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.owner = owner;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
