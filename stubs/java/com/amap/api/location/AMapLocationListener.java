package com.amap.api.location;

/**
 * Stand-in for AMapLocationListener of the AMap location SDK 4.7.2 (see AMapLocationClient).
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
