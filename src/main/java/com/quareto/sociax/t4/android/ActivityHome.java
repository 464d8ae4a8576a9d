/*
 * Hosts three tabs in a ViewPager linked to a TabLayout: events, home and discover, in that order.
 * Each tab fragment is created on demand, and the home and discover tabs receive the unread
 * message count held at that moment. clearUnreadMessage only updates the stored count for
 * fragments created later.
 */
package com.quareto.sociax.t4.android;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.phonechain.www.R;
import com.quareto.sociax.t4.android.Listener.UnreadMessageListener;
import com.quareto.sociax.t4.android.event.EventListFragment;
import com.quareto.sociax.t4.android.fragment.FragmentFind;
import com.quareto.sociax.t4.android.fragment.FragmentHomeNew;

/**
 * 启动页: hosts the top-level fragments as tabs.
 */
public class ActivityHome extends AppCompatActivity implements UnreadMessageListener {

    /**
     * The order here is the page order: 0 events, 1 home, 2 discover, matching the positions in
     * getItem.
     */
    private static final String[] TITLES = {"活动", "首页", "发现"};

    /** 未读消息数, handed to the tabs */
    private int unreadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager pager = (ViewPager) findViewById(R.id.home_pager);
        // 三个页面的视图一直保留（不重建，各自只加载一次）
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the page's fragment does not exist
                // yet. Changes to unreadCount therefore never reach fragments that were already
                // created.
                if (position == 1) {
                    Fragment homeFragment = new FragmentHomeNew();
                    Bundle args = new Bundle();
                    args.putInt("unread", unreadCount);
                    homeFragment.setArguments(args);
                    return homeFragment;
                }
                if (position == 2) {
                    return FragmentFind.newInstance(unreadCount);
                }
                // Position 0, and any position not handled above, gets the event list.
                return new EventListFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(pager);
    }

    @Override
    public void clearUnreadMessage(int type, int count) {
        // Only the count is kept; it is passed in the next time a home or discover fragment is
        // created.
        unreadCount = count;
    }
}
