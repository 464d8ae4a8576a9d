package com.amap.api.services.core;

/**
 * Stand-in for LatLonPoint of the AMap search SDK 6.9.2 (see geocoder.GeocodeSearch).
 */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
