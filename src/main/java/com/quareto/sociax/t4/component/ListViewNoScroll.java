/*
 * A ListView that measures tall enough for all its rows, so an enclosing ScrollView does the
 * scrolling.
 */
package com.quareto.sociax.t4.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度放得下所有行（放在 ScrollView 里用）
 */
public class ListViewNoScroll extends ListView {

    public ListViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size makes ListView measure every row and report their
        // total height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
