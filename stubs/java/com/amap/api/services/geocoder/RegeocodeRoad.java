package com.amap.api.services.geocoder;

/**
 * Stand-in for RegeocodeRoad of the AMap search SDK 6.9.2 (see GeocodeSearch).
 */
public class RegeocodeRoad {
    String name = "";

    public String getName() {
        return name;
    }
}
