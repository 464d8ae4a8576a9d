package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.Marker;

/**
 * Stand-in for MapView of the AMap 2D map SDK 6.0.0 (served, but under the host its marker list
 * follows frames it draws on its own threads, and it goes to the vendor's service for its key and
 * tiles). Only the members the app calls. A plain FrameLayout with no tiles: the markers are its
 * child views, placed at their points by the camera (AMap); a tap elsewhere is a map click.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
    }

    public AMap getMap() {
        return map;
    }

    public final void onCreate(Bundle savedInstanceState) {
        post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
    }

    public final void onDestroy() {
        map.onDestroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 标记的底边中点落在它的坐标上
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point at = map.toScreen(((Marker) child.getTag()).getPosition());
            int width = child.getMeasuredWidth();
            child.layout(at.x - width / 2, at.y - child.getMeasuredHeight(), at.x - width / 2 + width, at.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
