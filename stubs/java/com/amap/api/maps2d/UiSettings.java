package com.amap.api.maps2d;

/**
 * Stand-in for UiSettings of the AMap 2D map SDK 6.0.0 (see MapView): the stand-in map draws
 * no controls, so the setting is only taken.
 */
public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
