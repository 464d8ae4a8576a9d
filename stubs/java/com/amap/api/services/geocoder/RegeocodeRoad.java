package com.amap.api.services.geocoder;

/**
 * Stand-in for RegeocodeRoad of the AMap search SDK 6.9.2 (see GeocodeSearch): the app only logs
 * the list of roads, which stays empty here.
 */
public class RegeocodeRoad {
}
