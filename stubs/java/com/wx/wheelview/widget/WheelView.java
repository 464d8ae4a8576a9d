package com.wx.wheelview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * Stand-in for WheelView (com.wx.wheelview, not served): a list whose current item is the chosen
 * one, with the library's real member names (only those the app calls). As in the library, the
 * current position changes after a setSelection or a new list has been laid out (posted), and only
 * then reports to the selected-listener; getSelectionItem() reads the list at the current position
 * (null past its end). A click on an item reports to the click-listener and turns the wheel to it.
 */
public class WheelView<T> extends ListView {

    public enum Skin {None}

    /** 样式: -1 = the default */
    public static class WheelViewStyle {
        public int textColor = -1;
        public int selectedTextColor = -1;
        public int textSize = -1;
        public int selectedTextSize = -1;
        public float selectedTextZoom = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    public interface OnWheelItemClickListener<T> {
        void onItemClick(int position, T t);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseWheelAdapter<T> wheelAdapter;
    private List<T> list;
    private int currentPosition = -1;
    private boolean clickable;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> selectedListener;
    private OnWheelItemClickListener<T> clickListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!clickable || list == null || position >= list.size()) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(position, list.get(position));
                }
                setSelection(position);
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        adapter.setWheelView(this);
        adapter.setData(list);
        setAdapter(adapter);
    }

    public void setWheelData(List<T> data) {
        list = data;
        if (wheelAdapter != null) {
            wheelAdapter.setData(data);
        }
        turnTo(currentPosition < 0 ? 0 : currentPosition);
    }

    @Override
    public void setSelection(int position) {
        turnTo(position);
    }

    /** after layout: the position within the list becomes current; a change is reported */
    private void turnTo(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.isEmpty()) {
                    return;
                }
                int p = Math.max(0, Math.min(position, list.size() - 1));
                WheelView.super.setSelection(p);
                if (p == currentPosition) {
                    return;
                }
                currentPosition = p;
                if (wheelAdapter != null) {
                    wheelAdapter.notifyDataSetChanged();
                }
                if (selectedListener != null) {
                    selectedListener.onItemSelected(p, getSelectionItem());
                }
            }
        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public T getSelectionItem() {
        int p = Math.max(currentPosition, 0);
        return list != null && p < list.size() ? list.get(p) : null;
    }

    /** a plain list: skin, wheel size and loop change nothing here */
    public void setSkin(Skin skin) {
    }

    public void setWheelSize(int wheelSize) {
    }

    public void setLoop(boolean loop) {
    }

    public void setWheelClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        if (wheelAdapter != null) {
            wheelAdapter.notifyDataSetChanged();
        }
    }

    public WheelViewStyle getStyle() {
        return style;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        selectedListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener<T> listener) {
        clickListener = listener;
    }
}
