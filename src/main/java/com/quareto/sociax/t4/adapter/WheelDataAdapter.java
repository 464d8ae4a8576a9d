package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quareto.sociax.t4.model.ModelAreaInfo;
import com.wx.wheelview.adapter.BaseWheelAdapter;

/**
 * 地区滚轮：每项显示地区名
 */
public class WheelDataAdapter extends BaseWheelAdapter<ModelAreaInfo> {

    private final Context context;

    public WheelDataAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 20, 0, 20);
        text.setText(getItem(position).getName());
        return text;
    }
}
