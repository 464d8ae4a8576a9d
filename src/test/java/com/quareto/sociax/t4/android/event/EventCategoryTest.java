/*
 * Tests the screen that lists the signed-in user's events in three tabs under a LazyViewPager,
 * with the eCase extra choosing the opening tab: 1002, 1003 and 1004 open tabs 0, 1 and 2, while
 * null and 7 open tab 0. Helpers find each tab's fragment by its pager tag and read its row names,
 * header and footer rows excluded, so checks work only once a page exists and keep working after
 * the activity is recreated. Each tab loads asynchronously, so every check polls with waitUntil.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.component.LazyViewPager;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My events by category (posted / enrolled / starred of 林晓), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventCategoryTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * A null eCase leaves the extra out entirely, which the screen handles like an unknown value
     * and opens tab 0.
     */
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

    /** the pull list of the tab at this position: the pager's own page, also after a recreate */
    private static PullToRefreshListView pull(EventCategoryActivity a, int page) {
        // The tag follows the "android:switcher:<pager id>:<position>" format that
        // FragmentPagerAdapter uses for its pages; the lookup gives null until that page's
        // fragment exists, and its view is null until created.
        Fragment tab = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.event_vp + ":" + page);
        return tab == null || tab.getView() == null ? null
                : (PullToRefreshListView) tab.getView().findViewById(R.id.event_fragment_list_lv);
    }

    /** the list of the tab at this position */
    private static ListView list(EventCategoryActivity a, int page) {
        // Returning null for a page not yet built lets callers poll instead of failing.
        return pull(a, page) == null ? null : pull(a, page).getRefreshableView();
    }

    /** the no-data text of that tab */
    private static TextView emptyText(EventCategoryActivity a, int page) {
        // The no-data text is a sibling of the pull list inside the same parent view.
        return (TextView) ((View) pull(a, page).getParent()).findViewById(R.id.no_data_tv);
    }

    /** names of the rows of that tab, without header and footer rows */
    private static String[] names(EventCategoryActivity a, int page) {
        ListView lv = list(a, page);
        if (lv == null || lv.getAdapter() == null) {
            return new String[0];
        }
        // With an adapter but no data rows the array is empty; names(...).length == 0 is used that
        // way.
        String[] names = new String[lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount()];
        for (int i = 0; i < names.length; i++) {
            View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
            names[i] = ((TextView) row.findViewById(R.id.event_item_name)).getText().toString();
        }
        return names;
    }

    private static void waitForNames(EventCategoryActivity a, int page, String... expected) {
        // Arrays.equals also compares order, so the rows must appear exactly in the listed order.
        waitUntil(() -> Arrays.equals(expected, names(a, page)));
    }

    @Test
    public void eachTabListsMyEventsAndARowOpensItsDetail() {
        EventCategoryActivity a = open(1003);
        waitForNames(a, 1, "周末城市徒步", "新年音乐会");

        ListView lv = list(a, 1);
        // Position is the header count plus one, so this clicks the second data row; its intent
        // carries eid 3 and cast "200".
        int position = lv.getHeaderViewsCount() + 1;
        lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("eid"));
        assertEquals("200", next.getStringExtra("cast"));

        // Selecting a tab lets the pager create and load that page, which the wait then covers.
        tabs(a).getTabAt(0).select();
        waitForNames(a, 0, "摄影入门讲座");
        tabs(a).getTabAt(2).select();
        waitForNames(a, 2, "周末城市徒步");
    }

    @Test
    public void eCaseChoosesTheFirstTab() {
        Integer[] cases = {1002, 1003, 1004, null, 7};
        // The arrays run in parallel: case i must open page i, and both null and 7 fall back to 0.
        int[] pages = {0, 1, 2, 0, 0};
        for (int i = 0; i < cases.length; i++) {
            EventCategoryActivity a = open(cases[i]);
            // Waiting for the current page's list makes sure the pager has built its page before
            // the position is compared.
            waitUntil(() -> list(a, pager(a).getCurrentItem()) != null);
            assertEquals("eCase " + cases[i], pages[i], pager(a).getCurrentItem());
            assertEquals("eCase " + cases[i], pages[i], tabs(a).getSelectedTabPosition());
        }
    }

    @Test
    public void anEmptyTabShowsTheToastAndTheEmptyText() {
        StubServerRule.Result unstarred = new StubServerRule.Result();
        // Unstarring event 1 first empties the starred tab; await makes sure the server has
        // changed before the screen loads.
        new Api.Events().unstarEvent("1", unstarred);
        unstarred.await();

        EventCategoryActivity a = open(1004);
        waitUntil(() -> "暂无相关数据".equals(ShadowToast.getTextOfLatestToast()));
        TextView empty = emptyText(a, 2);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无相关数据", empty.getText().toString());
        assertEquals(0, names(a, 2).length);
    }

    @Test
    public void aRecreatedScreenKeepsItsTabsAndTheirLists() {
        // The controller is kept so recreate() can destroy and rebuild the activity; after it the
        // helpers find the restored fragments by tag again.
        ActivityController<EventCategoryActivity> screen = Robolectric.buildActivity(EventCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventCategoryActivity.class).putExtra("eCase", 1003)).setup();
        waitForNames(screen.get(), 1, "周末城市徒步", "新年音乐会");
        screen.recreate();
        waitForNames(screen.get(), 1, "周末城市徒步", "新年音乐会");
        tabs(screen.get()).getTabAt(2).select();
        waitForNames(screen.get(), 2, "周末城市徒步");
    }

    /** opens that tab, which has nothing, pulls it down and sees the pull end */
    private static EventCategoryActivity pullEmpty(int page) {
        // 1002 + page is the eCase that opens this page first, per eCaseChoosesTheFirstTab.
        EventCategoryActivity a = open(1002 + page);
        waitUntil(() -> list(a, page) != null && emptyText(a, page).getVisibility() == View.VISIBLE);
        // Recording the toast count lets the wait notice a new toast shown after the pull, not an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        EventListTest.pullDown(pull(a, page));
        // The pull starts a refresh, and the empty answer must end it; the new toast marks that
        // moment.
        assertTrue(pull(a, page).isRefreshing());
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse("page " + page, pull(a, page).isRefreshing());
        return a;
    }

    @Test
    public void aPullThatFindsNothingEndsAndLaterRowsHideTheEmptyText() throws Exception {
        // This server answers every request with an empty list, so each of the three tabs is
        // pulled against it.
        HttpServer none = StubServerRule.answering(200, "{\"status\":1,\"count\":0,\"data\":[]}");
        EventCategoryActivity starred;
        try {
            pullEmpty(0);
            pullEmpty(1);
            starred = pullEmpty(2);
        } finally {
            none.stop(0);
        }
        // The empty server has stopped, so the server URL is set back to the rule's server;
        // otherwise the next pull would go to the stopped one.
        AppSettings.putSetting(AppSettings.KEY_SERVER_URL, server.getUrl());
        EventListTest.pullDown(pull(starred, 2));
        waitForNames(starred, 2, "周末城市徒步");
        // Once rows arrive, the empty text is hidden as GONE, not just INVISIBLE.
        assertEquals(View.GONE, emptyText(starred, 2).getVisibility());
    }
}
