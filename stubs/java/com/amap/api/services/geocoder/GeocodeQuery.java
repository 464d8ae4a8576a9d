package com.amap.api.services.geocoder;

/**
 * Stand-in for GeocodeQuery of the AMap search SDK 6.9.2 (see GeocodeSearch).
 */
public class GeocodeQuery {
    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
