package com.amap.api.maps2d.model;

/**
 * Stand-in for LatLng of the AMap 2D map SDK 6.0.0 (see maps2d.MapView).
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
