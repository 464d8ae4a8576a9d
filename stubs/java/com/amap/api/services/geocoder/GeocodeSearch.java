package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GeocodeSearch of the AMap search SDK 6.9.2 (served, but its geocoding goes to the
 * vendor's service, which can't be reached here). Only the members the app calls. It answers from
 * a small place table of its own, later on the main thread like the SDK, with code 1000
 * (success): a point → the nearest place within the query's radius (all parts empty when there
 * is none); a name → every place whose address contains it or whose building it names.
 */
public final class GeocodeSearch {
    private static final int SUCCESS = 1000;
    // 省, 市（直辖市为空，同 SDK）, 区, 街道, 道路, 社区, 建筑, 区划代码, 纬度, 经度
    private static final String[][] PLACES = {
            {"北京市", "", "朝阳区", "建外街道", "建国门外大街", "永安里社区", "国贸中心", "110105", "39.9087", "116.4600"},
            {"广东省", "深圳市", "南山区", "粤海街道", "科苑南路", "高新社区", "软件产业基地", "440305", "22.5230", "113.9440"},
            {"浙江省", "杭州市", "西湖区", "北山街道", "北山路", "宝石社区", "断桥", "330106", "30.2590", "120.1510"},
    };

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address = new RegeocodeAddress();
        double nearest = query.getRadius();
        for (String[] place : PLACES) {
            double metres = distance(query.getPoint(), place);
            if (metres <= nearest) {
                nearest = metres;
                address = new RegeocodeAddress();
                address.formatAddress = format(place);
                address.province = place[0];
                address.city = place[1];
                address.district = place[2];
                address.township = place[3];
                address.streetNumber.street = place[4];
                address.neighborhood = place[5];
                address.building = place[6];
            }
        }
        final RegeocodeResult result = new RegeocodeResult(query, address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(result, SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<>();
        String name = query.getLocationName();
        for (String[] place : PLACES) {
            if (!name.isEmpty() && (format(place).contains(name) || name.contains(place[6]))) {
                GeocodeAddress address = new GeocodeAddress();
                address.formatAddress = format(place);
                address.province = place[0];
                address.city = place[1];
                address.district = place[2];
                address.township = place[3];
                address.building = place[6];
                address.adcode = place[7];
                address.latLonPoint = new LatLonPoint(Double.parseDouble(place[8]), Double.parseDouble(place[9]));
                found.add(address);
            }
        }
        final GeocodeResult result = new GeocodeResult(query, found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGeocodeSearched(result, SUCCESS);
            }
        });
    }

    private static String format(String[] place) {
        return place[0] + place[1] + place[2] + place[3] + place[4] + place[6];
    }

    /** 米，小范围内按平面近似 */
    private static double distance(LatLonPoint point, String[] place) {
        double lat = Double.parseDouble(place[8]);
        double dy = (point.getLatitude() - lat) * 110540;
        double dx = (point.getLongitude() - Double.parseDouble(place[9])) * 111320 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
