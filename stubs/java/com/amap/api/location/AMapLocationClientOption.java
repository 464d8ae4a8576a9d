package com.amap.api.location;

/**
 * Stand-in for AMapLocationClientOption of the AMap location SDK 4.7.2 (see AMapLocationClient).
 * The host has one kind of location, so the mode is only taken; onceLocation stops the client
 * after its first report.
 */
public class AMapLocationClientOption {
    boolean onceLocation;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }
}
