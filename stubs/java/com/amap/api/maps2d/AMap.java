package com.amap.api.maps2d;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap of the AMap 2D map SDK 6.0.0 (see MapView): keeps the camera, the markers
 * (views on the MapView) and the listeners. The my-location layer activates the LocationSource
 * and centres the camera on the locations it gives. Screen ↔ map: the camera target is the
 * view's centre, 360 / (256 · 2^zoom) degrees a pixel.
 */
public final class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    private final LocationSource.OnLocationChangedListener myLocation = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            moveTo(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom, 0, 0));
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) locationSource.activate(myLocation);
        else locationSource.deactivate();
    }

    /**
     * The style is ignored in this stub, which draws no location indicator, while the SDK's AMap
     * applies it to its my-location layer.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * In this stub a marker is a red TextView added as a child of the MapView, while the SDK draws
     * markers on the map itself.
     */
    public Marker addMarker(MarkerOptions options) {
        final TextView view = new TextView(mapView.getContext());
        view.setMinWidth(24);
        view.setMinHeight(24);
        view.setBackgroundColor(0xFFE53935);
        view.setTextColor(Color.WHITE);
        final Marker marker = new Marker(options, view);
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有显示着的信息窗口可点
                if (view.length() > 0 && infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /** the markers whose point is inside the view */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            Marker marker = (Marker) mapView.getChildAt(i).getTag();
            Point at = toScreen(marker.getPosition());
            if (at.x >= 0 && at.y >= 0 && at.x <= mapView.getWidth() && at.y <= mapView.getHeight()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    public void invalidate() {
        mapView.requestLayout();
        mapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.position);
    }

    private void moveTo(CameraPosition position) {
        camera = position;
        invalidate();
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, camera.zoom));
    }

    Point toScreen(LatLng latLng) {
        double scale = degreesPerPixel();
        double cos = Math.cos(Math.toRadians(camera.target.latitude));
        return new Point((int) Math.round(mapView.getWidth() / 2.0 + (latLng.longitude - camera.target.longitude) / scale),
                (int) Math.round(mapView.getHeight() / 2.0 - (latLng.latitude - camera.target.latitude) / scale / cos));
    }

    void onTap(float x, float y) {
        double scale = degreesPerPixel();
        double cos = Math.cos(Math.toRadians(camera.target.latitude));
        LatLng latLng = new LatLng(camera.target.latitude - (y - mapView.getHeight() / 2.0) * scale * cos,
                camera.target.longitude + (x - mapView.getWidth() / 2.0) * scale);
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    void onLoaded() {
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    void onDestroy() {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        mapView.removeAllViews();
    }
}
