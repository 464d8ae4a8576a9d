package com.wx.wheelview.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.List;

/**
 * Stand-in for BaseWheelAdapter of WheelView (com.wx.wheelview, not served): the wheel's items;
 * a subclass binds one item's view; a TextView row gets the wheel's style (the current item in
 * the selected colour and size).
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {

    protected List<T> mList;
    private WheelView<T> wheelView;

    public void setWheelView(WheelView<T> wheelView) {
        this.wheelView = wheelView;
    }

    public void setData(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindView(position, convertView, parent);
        if (view instanceof TextView && wheelView != null) {
            WheelView.WheelViewStyle style = wheelView.getStyle();
            boolean current = position == wheelView.getCurrentPosition();
            int color = current ? style.selectedTextColor : style.textColor;
            int size = current ? style.selectedTextSize : style.textSize;
            if (color != -1) {
                ((TextView) view).setTextColor(color);
            }
            if (size != -1) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
        return view;
    }

    protected abstract View bindView(int position, View convertView, ViewGroup parent);
}
