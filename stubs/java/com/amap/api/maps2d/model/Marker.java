package com.amap.api.maps2d.model;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Marker of the AMap 2D map SDK 6.0.0 (see maps2d.MapView): a small view on the
 * map at its point; its info window is the title written on that view.
 */
public final class Marker {
    private final MarkerOptions options;
    private final TextView view;

    public Marker(MarkerOptions options, TextView view) {
        this.options = options;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void showInfoWindow() {
        view.setText(options.title);
    }

    public void remove() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void destroy() {
        remove();
    }
}
