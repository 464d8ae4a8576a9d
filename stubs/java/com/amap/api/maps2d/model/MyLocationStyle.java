package com.amap.api.maps2d.model;

/**
 * Stand-in for MyLocationStyle of the AMap 2D map SDK 6.0.0 (see maps2d.MapView): the default
 * style, nothing to set.
 */
public class MyLocationStyle {
}
