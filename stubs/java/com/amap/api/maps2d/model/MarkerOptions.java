package com.amap.api.maps2d.model;

/**
 * Stand-in for MarkerOptions of the AMap 2D map SDK 6.0.0 (see maps2d.MapView).
 */
public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
