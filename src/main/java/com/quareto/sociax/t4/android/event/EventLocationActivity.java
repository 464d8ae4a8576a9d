/*
 * Lets the user pick an event location on a map and returns it to the caller as address parts and
 * coordinates. A location comes from the first device fix, a tap on the map, or an address typed
 * into the dialog that opens from a marker's info window. Each of these paths ends in a reverse
 * geocode lookup. onRegeocodeSearched sets the marker, the camera and all six result fields, so it
 * alone decides what Save returns. Save sends the fields back with result code 1201 and finishes,
 * but only once a non-empty place is known.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.phonechain.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.EditDialog;
import com.quareto.sociax.t4.util.AppLogger;

import java.util.List;

public class EventLocationActivity extends QuaretoAbscractActivity implements View.OnClickListener, AMapLocationListener, AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener, AMap.OnMapLoadedListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private ImageView backButton;
    private TextView saveButton;

    /**
     * Assigned once in initMap, where the geocoder and all map listeners are attached too.
     */
    private AMap map;//地图控制器对象
    private LocationSource.OnLocationChangedListener locationListener;//定位监听
    private AMapLocationClient locationClient;//定位客户端
    private AMapLocationClientOption locationOption;//定位配置

    private GeocodeSearch geocodeSearch;//地理编码查询类
    private Marker marker;//定位图标

    /**
     * All six fields are written together by onRegeocodeSearched. address is also set from the
     * dialog text just before its lookup runs.
     */
    private String address;//地址
    private String area;//地区
    private String city;//城市
    private String place;//详细地址
    private String longitude;//经度
    private String latitude;//纬度

    /**
     * Built in initEditDialog and shown from onInfoWindowClick.
     */
    private EditDialog dialog;//修改地址弹窗


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        // The map view has to get onCreate before initEditDialog, because its initMap calls getMap
        // on this view.
        mapView.onCreate(savedInstanceState);
        initEditDialog();

    }


    private void initViews() {
        mapView = (MapView) findViewById(R.id.location_map);
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveButton = (TextView) findViewById(R.id.save_tv);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void initEditDialog() {
        // The map and geocoder are set up before the dialog is built, because the dialog's confirm
        // handler uses geocodeSearch.
        initMap();

        dialog = new EditDialog.EditDialogBuilder(EventLocationActivity.this)
                .setTitle("修改活动具体地址（地区、城市默认地图选点区域）")
                .setOnConfirmListener(new EditDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        // The typed text lasts only until the lookup chain succeeds, because
                        // onRegeocodeSearched then rebuilds address from province, city, district
                        // and township. If the lookup finds nothing, the typed text stays and the
                        // other fields keep their earlier values.
                        address = value;
                        GeocodeQuery searchQuery = new GeocodeQuery(address, "");
                        geocodeSearch.getFromLocationNameAsyn(searchQuery);
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new EditDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                }).build();
    }

    private void initMap() {
        // Runs only once; a later call keeps the existing map and listeners.
        if (map == null) {
            map = mapView.getMap();
            // Registering this activity as the location source, with my-location enabled, is what
            // makes the map call activate and start positioning.
            map.setLocationSource(this);
            map.setMyLocationEnabled(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            map.setMyLocationStyle(myLocationStyle);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setOnMapClickListener(this);
            map.setOnMapLoadedListener(this);
            map.setOnInfoWindowClickListener(this);
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_location_activity;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);

            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Uses the same radius and coordinate type as the other two reverse lookups in this class,
        // so a tap, a fix and a typed address all resolve the same way. The answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 20000f, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.save_tv:
                // place is set only by a successful reverse lookup, so Save is refused until one
                // has finished with a non-empty place.
                if (TextUtils.isEmpty(place)) {
                    Toast.makeText(this, "定位不够精确", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("area", area);
                // When the lookup gave no city, area (the province name) stands in for it. The
                // field itself is changed, so the value persists.
                if (TextUtils.isEmpty(city)) {
                    city = area;
                }
                intent.putExtra("city", city);
                intent.putExtra("place", place);
                // The longitude goes out under the key "longtitude", spelled as it is here, so a
                // caller has to read that exact key.
                intent.putExtra("longtitude", longitude);
                intent.putExtra("latitude", latitude);

                // Back finishes without setting a result, so only this path returns data to the
                // caller.
                setResult(1201, intent);
                finish();
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Only a fix with error code 0 is used. A failed fix is logged and the client keeps
        // running, so a later fix can still succeed.
        if (locationListener != null && location != null) {
            if (location != null
                    && location.getErrorCode() == 0) {
                clearMarkers();
                locationListener.onLocationChanged(location);
                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                marker = map.addMarker(new MarkerOptions().position(latlng).title(location.getAddress()));
                marker.showInfoWindow();
                // Stopping after the first good fix means that later movement of the device never
                // moves the marker or overwrites a point the user picked.
                locationClient.stopLocation();


                LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);

                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 20000f, "autonavi");
                geocodeSearch.getFromLocationAsyn(query);
            } else {
                String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
                AppLogger.log("AmapErr " + errText);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        // 1000: 查询成功
        if (code != 1000) return;
        // Removes every on-screen marker, the fix marker included, before the new one is added.
        clearMarkers();
        AppLogger.log("latLonPoint" + result.getRegeocodeAddress().getCity() + result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getRoads() + result.getRegeocodeAddress().getFormatAddress());
        LatLonPoint latLonPoint = result.getRegeocodeQuery().getPoint();
        // The latitude goes first here, matching latitude = getLatitude() and longitude = getLongitude() below.
        LatLng originalLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        // No marker yet when the map is tapped before any fix.
        if (marker != null) marker.destroy();
        marker = map.addMarker(new MarkerOptions().position(originalLatLng).title(result.getRegeocodeAddress().getFormatAddress()));
        marker.showInfoWindow();
        address = result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity() + result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getTownship();

        // Drops the first "省" from the province, so "广东省" becomes "广东"; names without that
        // character pass through unchanged.
        area = result.getRegeocodeAddress().getProvince().replaceFirst("省", "");

        city = result.getRegeocodeAddress().getCity();

        // place joins township, street, neighborhood and building. It is the value Save checks
        // before returning.
        place = result.getRegeocodeAddress().getTownship() + result.getRegeocodeAddress().getStreetNumber().getStreet() + result.getRegeocodeAddress().getNeighborhood() + result.getRegeocodeAddress().getBuilding();

        // The coordinates come from the query point (the tapped, fixed or geocoded position), not
        // from the address the lookup found, and are stored as decimal strings.
        longitude = result.getRegeocodeQuery().getPoint().getLongitude() + "";

        latitude = result.getRegeocodeQuery().getPoint().getLatitude() + "";

        // The CameraPosition arguments are target, zoom, tilt and bearing: here zoom 18, no tilt
        // and a bearing of 30 degrees, centred on the same query point.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(
                result.getRegeocodeQuery().getPoint().getLatitude(), result.getRegeocodeQuery().getPoint().getLongitude()), 18, 0, 30));
        map.moveCamera(cameraUpdate);
        AppLogger.log("onRegeocodeSearched  address:" + address + "  area:" + area + "  city:" + city + "  place:" + place + "  " +
                "longtitude:" + longitude + "  latitude:" + latitude);

    }

    /**
     * Uses only the first match; a failed lookup or no match leaves the marker where it is. That
     * match's point is fed into the same lookup a map tap makes.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int code) {
        if (code != 1000 || result.getGeocodeAddressList().isEmpty()) return;
        AppLogger.log("onGeocodeSearched city: " + result.getGeocodeQuery().getCity() + " getLocationName: " + result.getGeocodeQuery().getLocationName() + " " +
                "getProvince: " + result.getGeocodeAddressList().get(0).getProvince() + " getCity: " + result.getGeocodeAddressList().get(0).getCity() + " getFormatAddress: " + result.getGeocodeAddressList().get(0).getFormatAddress() + " " +
                "getAdcode: " + result.getGeocodeAddressList().get(0).getAdcode()
                + " getBuilding: " + result.getGeocodeAddressList().get(0).getBuilding() + " getDistrict: " + result.getGeocodeAddressList().get(0).getDistrict() + " getTownship: " + result.getGeocodeAddressList().get(0).getTownship());
        LatLonPoint latLonPoint = new LatLonPoint(result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(), result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude());
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 20000f, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void clearMarkers() {
        // Removes only the markers the map reports as on screen, then redraws the map.
        List<Marker> markerlist = map.getMapScreenMarkers();
        for (int i = 0; i < markerlist.size(); i++) {
            markerlist.get(i).remove();
        }
        map.invalidate();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        AppLogger.log("onInfoWindowClick" + marker.getTitle());
        // Tapping any marker's info window opens the address dialog over the map view.
        dialog.show(mapView, 0, -100, Gravity.CENTER);
    }
}
