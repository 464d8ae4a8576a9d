/*
 * Shows three event lists as fixed tabs over a LazyViewPager. initTabs creates three tabs and
 * three EventFragments with codes 1002, 1003 and 1004 in matching order. bindPager links tab
 * selection and page selection in both directions, and the eCase extra picks which page opens
 * first.
 */
package com.quareto.sociax.t4.android.event;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.WindowManager;

import com.phonechain.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.t4.adapter.EventPagerAdapter;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.component.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryActivity extends QuaretoAbscractActivity {

    private TabLayout tabLayout;
    private LazyViewPager viewPager;
    /**
     * Index i of this list is the page for tab i, so tabs and fragments must be added in the same
     * order.
     */
    private List<EventFragment> fragments;
    private EventPagerAdapter pagerAdapter;
    private int caseType;


    @Override
    public String getPageTitle() {
        return "我的活动";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_category_activity;
    }

    @Override
    protected CustomTitle getCustomTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setupTitleBar(EventCategoryActivity.this, true, "我的活动");
        readIntentExtras();
        initViews();
        initTabs();
        bindPager();
    }

    private void readIntentExtras() {
        // A missing extra defaults to 1002, which opens the first tab.
        caseType = getIntent().getIntExtra("eCase", 1002);
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.event_tab_layout);
        viewPager = (LazyViewPager) findViewById(R.id.event_vp);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void initTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("我发起的"));
        tabLayout.addTab(tabLayout.newTab().setText("我参与的"));
        tabLayout.addTab(tabLayout.newTab().setText("我关注的"));
        fragments = new ArrayList<>();
        fragments.add(EventFragment.newInstance(1002));
        fragments.add(EventFragment.newInstance(1003));
        fragments.add(EventFragment.newInstance(1004));
        pagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), fragments);
    }

    private void bindPager() {
        // Swiping pages moves the tab indicator here, while the tab listener below moves the
        // pager, so the two stay in step either way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The adapter is set before setCurrentItem so the chosen page exists; for example, eCase
        // 1003 opens page 1. Any code other than the three leaves the pager on its default page.
        viewPager.setAdapter(pagerAdapter);
        switch (caseType){
            case 1002:
                viewPager.setCurrentItem(0);
                break;
            case 1003:
                viewPager.setCurrentItem(1);
                break;
            case 1004:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
