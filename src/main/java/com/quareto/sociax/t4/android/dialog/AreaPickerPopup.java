/*
 * A popup at the bottom of the screen holds three linked wheels: a province, a city inside that
 * province, and an area inside that city. When OK is pressed it sends the three positions and
 * items to a listener. The constructor only inflates the layout and builds the PopupWindow. The
 * wheels get their data in setupWheels, which show runs each time after the popup is placed, so
 * each opening starts again from the first province, city and area. City and area lists are found
 * by matching a parent's area id against the pid of the first entry of each map value. Selection
 * and click callbacks keep the shared position and item fields current. Any dismissal restores the
 * activity window alpha that show lowered.
 */
package com.quareto.sociax.t4.android.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.t4.adapter.WheelDataAdapter;
import com.quareto.sociax.t4.model.ModelAreaInfo;
import com.quareto.sociax.t4.util.AppLogger;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AreaPickerPopup<T> implements View.OnClickListener {
    
    private TextView cancelButton;
    private TextView okButton;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;
    private PopupWindow popupWindow;
    /**
     * These indexes start at 0, are changed only by the wheel callbacks, and go to the listener
     * unchanged when OK is pressed.
     */
    private int provincePosition ; //当前所选
    private int cityPosition ; //当前所选
    private int areaPosition ; //当前所选
    /**
     * The items are filled from wheel callbacks and from unchecked casts of getSelectionItem, so T
     * is not tied to ModelAreaInfo by the compiler.
     */
    private T provinceItem;
    private T cityItem;
    private T areaItem;
    private ArrayList<ModelAreaInfo> provinces = new ArrayList<>();
    private ArrayList<ModelAreaInfo> cities = new ArrayList<>();
    /**
     * Only the values of these maps are searched; keys are never used for lookup. Each value must
     * hold at least one entry, because the pid of its first entry decides which parent it belongs
     * to.
     */
    private Map<String, ArrayList<ModelAreaInfo>> cityMap =new HashMap<>();
    private Map<String, ArrayList<ModelAreaInfo>> areaMap = new HashMap<>();
    WheelDataAdapter cityAdapter;
    WheelDataAdapter areaAdapter;
    private int animStyle;
    private Activity activity;
    /**
     * This is a raw type; it stays null until setListener is called, and then OK only closes the
     * popup.
     */
    AreaSelectListener listener;

    public interface AreaSelectListener<T> {
        void onAddressChosen(int provincePosition, int cityPosition, int areaPosition, T province, T city, T area);
    }
    
    /**
     * The lists and maps are kept as given, not copied, so changes the caller makes later show up
     * the next time setupWheels runs.
     */
    public AreaPickerPopup(Activity activity,
                          ArrayList<ModelAreaInfo> provinces,
                          Map<String, ArrayList<ModelAreaInfo>> cityMap,
                          Map<String, ArrayList<ModelAreaInfo>> areaMap,
                          int animStyle, int width, int height, String mall) {
        this.activity  = activity;
        this.provinces = provinces;
        this.cityMap   = cityMap;
        this.areaMap   = areaMap;
        this.animStyle = animStyle;
        initView(width, height);
    }

    private void initView(int width, int height) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_company_address_wheel, null);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        okButton     = (TextView) view.findViewById(R.id.btn_ok);
        provinceWheel= (WheelView) view.findViewById(R.id.province_wheel);
        cityWheel    = (WheelView) view.findViewById(R.id.city_wheel);
        areaWheel    = (WheelView) view.findViewById(R.id.area_wheel);
        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A style of 0 keeps the PopupWindow's default animation.
        if(animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        // This runs for every way of closing, whether OK, cancel or a touch outside, so the
        // dimming from show never outlives the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetWindowAlpha();
            }
        });
        
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Each call installs new adapters and fills the wheels from province 0 and city 0. It also
     * registers the listeners that chain the wheels: a new province refills the city wheel, and a
     * new city refills the area wheel.
     */
    private void setupWheels() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = Color.parseColor("#333333");
        style.selectedTextSize = 20;
        style.textSize = 18;
        provinceWheel.setWheelAdapter(new WheelDataAdapter(activity));
        provinceWheel.setSkin(WheelView.Skin.None);
        provinceWheel.setWheelSize(3);
        provinceWheel.setLoop(false);
        provinceWheel.setSelection(0);
        provinceWheel.setWheelClickable(true);
        // With no provinces the province wheel is left without data.
        if(provinces.size() > 0) {
            provinceWheel.setWheelData(provinces);
        }
        provinceWheel.setStyle(style);

        cityAdapter = new WheelDataAdapter(activity);
        cityWheel.setWheelAdapter(cityAdapter);
        cityWheel.setWheelSize(3);
        // getCityList always returns at least one entry (a blank placeholder when nothing
        // matches), so this guard always passes.
        if(getCityList(0).size() > 0) {
            cityWheel.setWheelData(getCityList(0));
        }
        cityWheel.setSkin(WheelView.Skin.None);
        cityWheel.setLoop(false);
        cityWheel.setWheelClickable(true);
        cityWheel.setSelection(0);

        areaAdapter = new WheelDataAdapter(activity);
        areaWheel.setWheelAdapter(areaAdapter);
        areaWheel.setWheelSize(3);
        areaWheel.setSkin(WheelView.Skin.None);
        // These are the areas of the first city of the first province, or a single blank
        // placeholder.
        if(getAreaList(0, 0).size() > 0) {
            areaWheel.setWheelData(getAreaList(0, 0));
        }
        areaWheel.setSelection(0);
        areaWheel.setStyle(style);

        // After the province changes, the city wheel is refilled, but cityPosition keeps its old
        // value. getAreaList clamps it, so with cityPosition 5 and a new province of 3 cities the
        // area wheel shows the areas of city index 2.
        provinceWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<T>() {
            @Override
            public void onItemSelected(int position, T o) {
                AppLogger.debug("wheell" + provincePosition + " selectCity:  " + cityPosition);
                provincePosition = position;
                provinceItem = o;
                if(getCityList(provincePosition).size() > 0) {
                    cityWheel.setWheelData(getCityList(provincePosition));
                }
                AppLogger.debug("wheell2" + provincePosition + " selectCity:  " + cityPosition);
                // Items are read back from the wheels because the handler sets new data without
                // receiving a callback for the refilled wheel.
                cityItem = (T) cityWheel.getSelectionItem();
                areaWheel.setWheelData(getAreaList(provincePosition, cityPosition));
                areaItem = (T) areaWheel.getSelectionItem();
            }
        });
        // A new city refills the area wheel for the current province and city; the area item is
        // refreshed only when the list is non-empty, which getAreaList always ensures.
        cityWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<T>() {
            @Override
            public void onItemSelected(int position, T o) {
                cityPosition = position;
                cityItem = o;
                System.out.println("selectedProvince= " + provincePosition + ",selectedCity=" + cityPosition);
                if(getAreaList(provincePosition, cityPosition).size() > 0) {
                    areaWheel.setWheelData(getAreaList(provincePosition, cityPosition));
                    areaItem = (T) areaWheel.getSelectionItem();
                }
            }
        });

        areaWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<T>() {
            @Override
            public void onItemSelected(int position, T o) {
                areaPosition = position;
                areaItem = o;
            }
        });

        // A province click updates the position and item and refreshes only the city wheel; unlike
        // the selection handler, it leaves the area wheel alone.
        provinceWheel.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener<T>() {
            @Override
            public void onItemClick(int position, T o) {
                provincePosition = position;
                provinceItem = o;
                if(getCityList(provincePosition).size() > 0) {
                    cityWheel.setWheelData(getCityList(provincePosition));
                }
            }
        });
        cityWheel.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener<T>() {
            @Override
            public void onItemClick(int position, T o) {
                cityPosition = position;
                cityItem = o;
                if(getAreaList(provincePosition, cityPosition).size() > 0) {
                    areaWheel.setWheelData(getAreaList(provincePosition, cityPosition));
                }
            }
        });

        areaWheel.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener<T>() {
            @Override
            public void onItemClick(int position, T o) {
                areaPosition = position;
                areaItem = o;
            }
        });
    }

    /**
     * Every cityMap value is scanned, and the last one whose first entry's pid equals the
     * province's area id is returned. That list is the map's own list, not a copy. For example, a
     * province with area_id "11" gets the value whose first entry has pid "11". When nothing
     * matches, a new list holding one entry with area id "0" and an empty name is returned.
     * provincePosition must be a valid index into provinces.
     */
    private ArrayList<ModelAreaInfo> getCityList(int provincePosition) {
        ArrayList<ModelAreaInfo> newCityList = new ArrayList<>();
        for(Map.Entry<String, ArrayList<ModelAreaInfo>> entry : cityMap.entrySet()) {
            ArrayList<ModelAreaInfo> entryCities = entry.getValue();
            // This logs the province and the first city of each map value on every pass of the
            // loop.
            System.out.println(" provinceDatas.get(provincePosition).getArea_id()=" + provinces.get(provincePosition).getArea_id()
                    +",provinceDatas.get(provincePosition).getName() =" + provinces.get(provincePosition).getName()
                    + ", x.get(0).getPid() ="+ entryCities.get(0).getPid() + ", x.get(0).getName() =" + entryCities.get(0).getName() + ", x.get(0).getArea_id() =" + entryCities.get(0).getArea_id());
            newCityList = provinces.get(provincePosition).getArea_id().equals(entryCities.get(0).getPid()) ? entry.getValue() : newCityList;
        }
        if(newCityList.size() == 0) {
            ModelAreaInfo areaInfo = new ModelAreaInfo();
            areaInfo.setArea_id("0");
            areaInfo.setName("");
            newCityList.add(areaInfo);
        }
        return newCityList;
    }

    /**
     * The city list is recomputed and stored in the cities field. Then the areaMap value whose
     * first entry's pid equals the chosen city's area id is picked, with the last match winning,
     * the same way as for cities.
     */
    private ArrayList<ModelAreaInfo> getAreaList(int provincePosition, int cityPosition) {
        cities = getCityList(provincePosition);
        // The index is clamped only from above: with 4 cities, cityPosition 7 becomes 3. This
        // keeps a position left over from an earlier province inside the new list.
        cityPosition = cityPosition >= cities.size() ? cities.size() - 1 : cityPosition;
        ArrayList<ModelAreaInfo> newAreaList = new ArrayList<>();

        for(Map.Entry<String, ArrayList<ModelAreaInfo>> entry : areaMap.entrySet()) {
            ArrayList<ModelAreaInfo> entryAreas = entry.getValue();
            newAreaList = cities.get(cityPosition).getArea_id().equals(entryAreas.get(0).getPid()) ? entry.getValue() : newAreaList;
        }
        if(newAreaList.size() == 0) {
            ModelAreaInfo areaInfo = new ModelAreaInfo();
            // The placeholder gets area id "0" only when the city has an id; a city placeholder
            // from getCityList always has "0", so this holds for it.
            if(cities.get(cityPosition).getArea_id() != null) {
                areaInfo.setArea_id("0");
            }
            areaInfo.setName("");
            newAreaList.add(areaInfo);
        }
        return newAreaList;
    }

    /**
     * Both buttons close the popup first, which also restores the window alpha. Only OK reports
     * the choice; cancel just closes.
     */
    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.btn_ok:
                if(listener != null) {
                    listener.onAddressChosen(provincePosition, cityPosition, areaPosition, provinceItem, cityItem, areaItem);
                }
                break;
        }
    }

    public void setListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    protected void resetWindowAlpha(){
        setWindowAlpha(1.0f);
    }

    /**
     * The activity window's alpha is set to 1.0 for full opacity or 0.8 for dimming, and
     * verticalMargin is written with the same value on every call.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        params.verticalMargin = 100;
        activity.getWindow().setAttributes(params);
    }

    protected void dimWindow(){
        setWindowAlpha(0.8f);
    }

    /**
     * The window is dimmed before showing, and the wheels are filled only after showAtLocation, at
     * the bottom of the window that holds the given view. update is called on every SDK level
     * except N.
     */
    public void show(View view) {
        dimWindow();
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setupWheels();
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }

    }
}
