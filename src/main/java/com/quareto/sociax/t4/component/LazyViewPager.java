/*
 * ViewPager subclass with no added behaviour. Both constructors only pass through, so it can be
 * built in code or from layout XML.
 */
package com.quareto.sociax.t4.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 分页容器。页面是否加载数据由页面自己按可见性决定（见 EventFragment.setUserVisibleHint）。
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
