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
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.b;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.d;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.c;
import com.phonechain.www.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.dialog.EditDialog;
import com.quareto.sociax.t4.util.AppLogger;

import java.util.List;

/**
 * Lets the user pick an event location on the map and edit its address. Save returns address,
 * area, city, place, longitude and latitude under result code 1201.
 */
public class EventLocationActivity extends QuaretoAbscractActivity implements View.OnClickListener, b, com.amap.api.maps2d.a_2.d,
        com.amap.api.maps2d.a_2.e, com.amap.api.maps2d.a_2.f, d, c.a_2 {

    private MapView mapView;
    private ImageView backButton;
    private TextView saveButton;

    private com.amap.api.maps2d.a_2 map;//地图控制器对象
    private d.a_2 locationListener;//定位监听
    private com.amap.api.location.a_2 locationClient;//定位客户端
    private AMapLocationClientOption locationOption;//定位配置

    private c geocodeSearch;//地理编码查询类
    private com.amap.api.maps2d.model.b marker;//定位图标

    private String address;//地址
    private String area;//地区
    private String city;//城市
    private String place;//详细地址
    private String longitude;//经度
    private String latitude;//纬度

    private EditDialog dialog;//修改地址弹窗


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initViews must run first, because mapView is assigned there and both the next call and
        // initMap use it.
        initViews();
        mapView.a(savedInstanceState);
        // Only builds the dialog. It is shown from the marker callback at the end of the class.
        showEditDialog();

    }


    private void initViews() {
        mapView = (MapView) findViewById(R.id.location_map);
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveButton = (TextView) findViewById(R.id.save_tv);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void showEditDialog() {
        initMap();

        dialog = new EditDialog.EditDialogBuilder(EventLocationActivity.this)
                .setTitle("修改活动具体地址（地区、城市默认地图选点区域）")
                .setOnConfirmListener(new EditDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        address = value;
                        com.amap.api.services.geocoder.a_2 searchQuery = new com.amap.api.services.geocoder.a_2(address, "");
                        geocodeSearch.a(searchQuery);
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
        // The null check keeps the map listeners and geocodeSearch from being registered twice.
        if (map == null) {
            map = mapView.getMap();
            map.a((d) this);
            map.a(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            map.a(myLocationStyle);
            map.a().a(true);
            map.a((com.amap.api.maps2d.a_2.e) this);
            map.a((com.amap.api.maps2d.a_2.f) this);
            map.a((com.amap.api.maps2d.a_2.d) this);
            geocodeSearch = new c(this);
            geocodeSearch.a((c.a_2) this);
        }
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_location_activity;
    }

    @Override
    public void a(d.a_2 listener) {
        locationListener = listener;
        // The listener is replaced on every call, but the client is created and configured only
        // once.
        if (locationClient == null) {
            locationClient = new com.amap.api.location.a_2(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.a(this);
            // 设置为高精度定位模式
            locationOption.a(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.a(locationOption);

            locationClient.a();
        }
    }

    @Override
    public void b() {
    }

    @Override
    public void a(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.a, latLng.b);
        com.amap.api.services.geocoder.d query = new com.amap.api.services.geocoder.d(latLonPoint, 20000f, "autonavi");
        geocodeSearch.a(query);
    }

    @Override
    public void j_() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.save_tv:
                // place is assigned only in the result handler below, so saving needs at least one
                // completed lookup.
                if (TextUtils.isEmpty(place)) {
                    Toast.makeText(this, "定位不够精确", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("area", area);
                // Falls back to area, the province with its first "省" removed. The fallback is
                // also kept in the field.
                if (TextUtils.isEmpty(city)) {
                    city = area;
                }
                intent.putExtra("city", city);
                intent.putExtra("place", place);
                // The key is spelled "longtitude", and receivers must read that exact key.
                intent.putExtra("longtitude", longitude);
                intent.putExtra("latitude", latitude);

                setResult(1201, intent);
                finish();
                break;
        }
    }

    @Override
    public void a(AMapLocation location) {
        if (locationListener != null && location != null) {
            if (location != null
                    && location.b() == 0) {
                clearMarkers();
                locationListener.a(location);
                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                // Old markers are cleared before this one is added. The same point is then queued
                // to geocodeSearch so the address fields get filled.
                marker = map.a(new MarkerOptions().a(latlng).a(location.e()));
                marker.d();
                locationClient.b();


                LatLonPoint latLonPoint = new LatLonPoint(latlng.a, latlng.b);

                com.amap.api.services.geocoder.d query = new com.amap.api.services.geocoder.d(latLonPoint, 20000f, "autonavi");
                geocodeSearch.a(query);
            } else {
                String errText = "定位失败," + location.b() + ": " + location.c();
                AppLogger.log("AmapErr " + errText);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.c();
        if (locationClient != null) {
            locationClient.e();
        }
    }

    @Override
    public void a(com.amap.api.services.geocoder.e result, int code) {
        clearMarkers();
        AppLogger.log("latLonPoint" + result.b().c() + result.b().b() + result.b().h().get(0).a() + result.b().a());
        LatLonPoint latLonPoint = result.a().a();
        // The b() value goes first here, matching latitude = b() and longitude = a() below.
        LatLng originalLatLng = new LatLng(latLonPoint.b(), latLonPoint.a());
        // Assumes marker was already set by an earlier fix or result.
        marker.b();
        marker = map.a(new MarkerOptions().a(originalLatLng).a(result.b().a()));
        marker.d();
        // This replaces any address typed in the dialog, because a typed address also ends up here
        // through the handler below.
        address = result.b().b() + result.b().c() + result.b().d() + result.b().e();

        // Only the first "省" is removed: "广东省" becomes "广东".
        area = result.b().b().replaceFirst("省", "");

        city = result.b().c();

        place = result.b().e() + result.b().i() + result.b().f() + result.b().g();

        // Coordinates are stored as strings for the result intent.
        longitude = result.a().a().a() + "";

        latitude = result.a().a().b() + "";

        // Centers the camera on the result point with zoom 18, tilt 0 and bearing 30.
        com.amap.api.maps2d.b cameraUpdate = com.amap.api.maps2d.c.a(new CameraPosition(new LatLng(
                result.a().a().b(), result.a().a().a()), 18, 0, 30));
        map.a(cameraUpdate);
        AppLogger.log("onRegeocodeSearched  address:" + address + "  area:" + area + "  city:" + city + "  place:" + place + "  " +
                "longtitude:" + longitude + "  latitude:" + latitude);

    }

    /**
     * Uses only the first match, so an empty match list throws. That match's point is fed into the
     * same lookup a map tap makes.
     */
    @Override
    public void a(com.amap.api.services.geocoder.b result, int code) {
        AppLogger.log("onGeocodeSearched city: " + result.a().b() + " getLocationName: " + result.a().a() + " " +
                "getProvince: " + result.b().get(0).b() + " getCity: " + result.b().get(0).c() + " getFormatAddress: " + result.b().get(0).a() + " " +
                "getAdcode: " + result.b().get(0).g()
                + " getBuilding: " + result.b().get(0).f() + " getDistrict: " + result.b().get(0).d() + " getTownship: " + result.b().get(0).e());
        LatLonPoint latLonPoint = new LatLonPoint(result.b().get(0).h().b(), result.b().get(0).h().a());
        com.amap.api.services.geocoder.d query = new com.amap.api.services.geocoder.d(latLonPoint, 20000f, "autonavi");
        geocodeSearch.a(query);
    }

    private void clearMarkers() {
        List<com.amap.api.maps2d.model.b> markerlist = map.b();
        for (int i = 0; i < markerlist.size(); i++) {
            markerlist.get(i).a();
        }
        map.d();
    }

    @Override
    public void a(com.amap.api.maps2d.model.b marker) {
        AppLogger.log("onInfoWindowClick" + marker.c());
        // Opens the edit dialog centered and offset 100 pixels upward from the map.
        dialog.show(mapView, 0, -100, Gravity.CENTER);
    }
}
