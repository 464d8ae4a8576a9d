/*
 * Feeds region records to a wheel picker, with each item's label coming from
 * ModelAreaInfo.toString.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;

import com.quareto.sociax.t4.model.ModelAreaInfo;
import com.wx.wheelview.adapter.ArrayWheelAdapter;

/**
 * 地区滚轮：每项显示地区名 (ModelAreaInfo.toString)
 */
public class WheelDataAdapter extends ArrayWheelAdapter<ModelAreaInfo> {

    public WheelDataAdapter(Context context) {
        super(context);
    }
}
