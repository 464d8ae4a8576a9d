package com.amap.api.services.geocoder;

/**
 * Stand-in for StreetNumber of the AMap search SDK 6.9.2 (see GeocodeSearch).
 */
public class StreetNumber {
    String street = "";

    public String getStreet() {
        return street;
    }
}
