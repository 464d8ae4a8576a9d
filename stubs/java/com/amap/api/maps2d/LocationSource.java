package com.amap.api.maps2d;

import android.location.Location;

/**
 * Stand-in for LocationSource of the AMap 2D map SDK 6.0.0 (see MapView): the map activates it
 * when its my-location layer is enabled and takes the locations it is given.
 */
public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
