/*
 * Pages through a fixed list of EventFragment instances given by the caller, one fragment per
 * page, so the page count equals the list size.
 */
package com.quareto.sociax.t4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quareto.sociax.t4.android.event.EventFragment;

import java.util.List;

/**
 * 我的活动：每页一个 EventFragment
 */
public class EventPagerAdapter extends FragmentPagerAdapter {

    private List<EventFragment> fragments;

    public EventPagerAdapter(FragmentManager fm, List<EventFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's instance at that index; the pager asks for it only when it has no
        // fragment for that page yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
