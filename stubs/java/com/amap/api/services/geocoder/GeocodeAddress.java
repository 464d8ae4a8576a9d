/*
 * A geocoded place set only by GeocodeSearch; the SDK class adds public setters.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for GeocodeAddress of the AMap search SDK 6.9.2 (see GeocodeSearch): a place that
 * matched a name.
 */
public class GeocodeAddress {
    String formatAddress;
    String province;
    String city;
    String district;
    String township;
    String building;
    String adcode;
    LatLonPoint latLonPoint;

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getBuilding() {
        return building;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
