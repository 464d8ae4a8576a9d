package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMapLocation of the AMap location SDK 4.7.2 (see AMapLocationClient): a fix taken
 * from the device's location, or an error code (0 = a fix) and its text. There is no address
 * service here, so getAddress is empty.
 */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return "";
    }
}
