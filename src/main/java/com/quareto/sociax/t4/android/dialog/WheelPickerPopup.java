/*
 * A single wheel of strings appears in a popup at the bottom of the screen. OK passes the chosen
 * index and item to OnItemChosenListener. Each show gives the wheel a fresh adapter and a copy of
 * the item list, and the selection handler keeps selectedIndex and selectedItem current. Every
 * dismissal restores the activity window's alpha, and positionListener, when set, also receives
 * selectedIndex then.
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
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerPopup<T> implements View.OnClickListener {
    
    private TextView cancelButton;
    private TextView okButton;
    private WheelView wheel;
    private PopupWindow popupWindow;
    /**
     * This starts at 0 and keeps its last value across shows, because it changes only in the
     * selection handler.
     */
    private int selectedIndex ; //当前所选
    private OnPositionChosenListener positionListener;
    /**
     * This holds whatever item the wheel gives back, and that item is stored as T.
     */
    private T selectedItem;
    List<String> items;
    private int animStyle;
    private Activity activity;
    OnItemChosenListener listener;


    
    /**
     * The list is kept as given; the wheel gets its data only at show time, as a copy.
     */
    public WheelPickerPopup(Activity activity,
                          List<String> items,
                          int animStyle, int width, int height, String mall) {
        this.activity  = activity;
        this.items = items;
        this.animStyle = animStyle;
        initView(width, height);
    }

    /**
     * The list is handed to the wheel directly here, but the next show replaces it with a copy of
     * this list.
     */
    public void setItems(List<String> items) {
        this.items = items;
        if(null != wheel) {
            wheel.setWheelData(items);
        }
    }

    public interface OnItemChosenListener<T> {
        void onItemChosen(int position, T tItem);
    }

    public interface OnPositionChosenListener {
        void onPositionChosen(int position);
    }

    private void initView(int width, int height) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_company_single_wheel, null);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        okButton     = (TextView) view.findViewById(R.id.btn_ok);
        wheel        = (WheelView) view.findViewById(R.id.id_wheel);
        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        if(animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        // This runs for OK, cancel and touches outside, so positionListener receives selectedIndex
        // however the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetWindowAlpha();
                if(positionListener != null) {
                    positionListener.onPositionChosen(selectedIndex);
                }
            }
        });
        
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * A new ArrayWheelAdapter is installed on every show, and it holds a copy of items, so later
     * changes to the caller's list do not reach a popup that is already open.
     */
    private void setupWheel() {
        wheel.setWheelAdapter(new com.wx.wheelview.adapter.ArrayWheelAdapter(activity));
        wheel.setSkin(WheelView.Skin.None);
        wheel.setWheelData(copyItems());
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = Color.GRAY;
        style.selectedTextZoom = 1.2f;
        style.selectedTextColor = Color.parseColor("#333333");
        style.selectedTextSize = 23;
        style.textSize = 16;
        wheel.setStyle(style);
        wheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<T>() {
            @Override
            public void onItemSelected(int position, T o) {
                selectedIndex = position;
                selectedItem = o;
            }
        });
    }

    /**
     * The copy is shallow, and items must not be null.
     */
    private ArrayList<String> copyItems() {
        ArrayList<String> newItems = new ArrayList<>();
        for (int i = 0 ; i < items.size(); i++) {
            newItems.add(items.get(i));
        }
        return newItems;
    }


    /**
     * Both buttons close the popup; only OK passes the index and item to the listener.
     */
    @Override
    public void onClick(View view) {
        popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.btn_ok:
                if(listener != null) {
                    listener.onItemChosen(selectedIndex, selectedItem);
                }
                break;
        }
    }

    public void setListener(OnItemChosenListener listener) {
        this.listener = listener;
    }

    protected void resetWindowAlpha(){
        setWindowAlpha(1.0f);
    }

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
     * The window is dimmed, the popup is shown at the bottom of the view's window, and only then
     * is the wheel filled. update is skipped on SDK level N.
     */
    public void show(View view) {
        dimWindow();
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setupWheel();
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }

    }
}
