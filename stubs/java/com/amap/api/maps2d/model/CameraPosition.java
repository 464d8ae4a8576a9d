package com.amap.api.maps2d.model;

/**
 * Stand-in for CameraPosition of the AMap 2D map SDK 6.0.0 (see maps2d.MapView). A 2D map:
 * tilt and bearing are kept but not drawn.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
