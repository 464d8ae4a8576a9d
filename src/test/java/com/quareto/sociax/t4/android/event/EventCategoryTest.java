package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.EventPagerAdapter;
import com.quareto.sociax.t4.component.LazyViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** E1 my events by category (posted / enrolled / starred of 林晓), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventCategoryTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private static EventCategoryActivity open(Integer eCase) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventCategoryActivity.class);
        if (eCase != null) {
            intent.putExtra("eCase", eCase);
        }
        return Robolectric.buildActivity(EventCategoryActivity.class, intent).setup().get();
    }

    private static LazyViewPager pager(EventCategoryActivity a) {
        return (LazyViewPager) a.findViewById(R.id.event_vp);
    }

    private static TabLayout tabs(EventCategoryActivity a) {
        return (TabLayout) a.findViewById(R.id.event_tab_layout);
    }

    /** the list of the tab at this position */
    private static ListView list(EventCategoryActivity a, int page) {
        View root = pager(a).getAdapter() == null ? null
                : ((EventPagerAdapter) pager(a).getAdapter()).getItem(page).getView();
        return root == null ? null
                : ((PullToRefreshListView) root.findViewById(R.id.event_fragment_list_lv)).getRefreshableView();
    }

    /** names of the rows of that tab, without header and footer rows */
    private static String[] names(EventCategoryActivity a, int page) {
        ListView lv = list(a, page);
        if (lv == null || lv.getAdapter() == null) {
            return new String[0];
        }
        String[] names = new String[lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount()];
        for (int i = 0; i < names.length; i++) {
            View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
            names[i] = ((TextView) row.findViewById(R.id.event_item_name)).getText().toString();
        }
        return names;
    }

    private static void waitForNames(EventCategoryActivity a, int page, String... expected) {
        waitUntil(() -> Arrays.equals(expected, names(a, page)));
    }

    @Test
    public void eachTabListsMyEventsAndARowOpensItsDetail() {
        EventCategoryActivity a = open(1003);
        waitForNames(a, 1, "周末城市徒步", "新年音乐会");

        ListView lv = list(a, 1);
        int position = lv.getHeaderViewsCount() + 1;
        lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("eid"));
        assertEquals("200", next.getStringExtra("cast"));

        tabs(a).getTabAt(0).select();
        waitForNames(a, 0, "摄影入门讲座");
        tabs(a).getTabAt(2).select();
        waitForNames(a, 2, "周末城市徒步");
    }

    @Test
    public void eCaseChoosesTheFirstTab() {
        Integer[] cases = {1002, 1003, 1004, null, 7};
        int[] pages = {0, 1, 2, 0, 0};
        for (int i = 0; i < cases.length; i++) {
            EventCategoryActivity a = open(cases[i]);
            waitUntil(() -> list(a, pager(a).getCurrentItem()) != null);
            assertEquals("eCase " + cases[i], pages[i], pager(a).getCurrentItem());
            assertEquals("eCase " + cases[i], pages[i], tabs(a).getSelectedTabPosition());
        }
    }

    @Test
    public void anEmptyTabShowsTheToastAndTheEmptyText() {
        StubServerRule.Result unstarred = new StubServerRule.Result();
        new Api.Events().unstarEvent("1", unstarred);
        unstarred.await();

        EventCategoryActivity a = open(1004);
        waitUntil(() -> "暂无相关数据".equals(ShadowToast.getTextOfLatestToast()));
        TextView empty = (TextView) ((EventPagerAdapter) pager(a).getAdapter()).getItem(2).getView()
                .findViewById(R.id.no_data_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无相关数据", empty.getText().toString());
        assertEquals(0, names(a, 2).length);
    }
}
