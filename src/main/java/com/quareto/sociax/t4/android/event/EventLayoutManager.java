/*
 * LinearLayoutManager whose scrolling in both directions can be switched off at construction.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在列表头里的 RecyclerView 用：按内容量高，可关掉自身滚动
 */
public class EventLayoutManager extends LinearLayoutManager {

    private final boolean canScroll;

    public EventLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // The three-argument form keeps scrolling on.
        this(context, orientation, reverseLayout, true);
    }

    public EventLayoutManager(Context context, int orientation, boolean reverseLayout, boolean canScroll) {
        super(context, orientation, reverseLayout);
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // false blocks both axes; true leaves the choice to orientation, so a vertical manager
        // still never scrolls horizontally.
        return canScroll && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScroll && super.canScrollHorizontally();
    }
}
