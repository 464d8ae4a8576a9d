/*
 * Drives the launcher's event-list fragment in Robolectric against the StubServerRule server and
 * reads the rows back through the list's adapter. openLauncher must run first: it builds
 * ActivityHome, takes the first fragment as the EventListFragment, and waits for five event rows;
 * every other helper reads the fields it sets. rows, names and row skip the ListView's header and
 * footer views, so indices count events only. pullDown fakes a drag gesture and is public and
 * static so other test classes can reuse it. The tests change server data through Api calls, then
 * pull or search, and wait for the list to catch up.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.thinksnsbase.activity.widget.EmptyLayout;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paged list and the event list, in the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    /**
     * The server the tests read and change through Api calls. The first test points KEY_SERVER_URL
     * elsewhere and then restores it from server.getUrl().
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private ActivityHome home;
    private EventListFragment list;

    private void openLauncher() {
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Assumes the event list is the first fragment the manager holds. The cast fails if
        // another fragment comes first.
        list = (EventListFragment) home.getSupportFragmentManager().getFragments().get(0);
        // Both tests start from this loaded state of five events.
        waitUntil(() -> rows() == 5);
    }

    private PullToRefreshListView pull() {
        return (PullToRefreshListView) list.getView().findViewById(R.id.pull_refresh_list);
    }

    private ListView listView() {
        return pull().getRefreshableView();
    }

    private EmptyLayout empty() {
        return (EmptyLayout) list.getView().findViewById(R.id.error_layout);
    }

    /** event rows, without the list's header and footer rows */
    private int rows() {
        ListView lv = listView();
        // For example, getCount 7 with one header and one footer row gives 5 event rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** waits for the list to show these event names */
    private void waitForNames(String... names) {
        // Arrays.equals compares in order, so the same names in another order keep the wait going.
        waitUntil(() -> java.util.Arrays.equals(names, names()));
    }

    private String[] names() {
        String[] names = new String[rows()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(row(i), R.id.event_item_name);
        }
        return names;
    }

    private View row(int i) {
        // Asks the adapter for a fresh view at the header-offset position instead of reading
        // on-screen children, so rows off screen can be checked too.
        return listView().getAdapter().getView(listView().getHeaderViewsCount() + i, null, listView());
    }

    /** a finger pulls the list down from its top and lets go */
    public static void pullDown(View view) {
        // Every event shares the down time t, and the event times grow with y, so the gesture
        // stays in order.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y=60 in 50-pixel steps, 19 moves ending at y=960, before the release at 1000.
        // This long drag is what the tests rely on to start a refresh.
        for (int y = 60; y <= 1000; y += 50) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listLoadsRefreshesShowsErrorRetriesAndEmpty() {
        openLauncher();
        // 4 is the state the tests expect while rows are shown. After the retry below, the test
        // waits for 4 again.
        assertEquals(4, empty().getErrorState());
        // first page shorter than a page: no pull-up
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull().getMode());

        // pull-down reloads what the server has now
        StubServerRule.Result deleted = new StubServerRule.Result();
        // Deletes event 2 on the server directly, so only a reload can bring the list down to four
        // rows. await blocks until the delete has answered.
        new Api.Events().deleteEvent("2", deleted);
        deleted.await();
        pullDown(pull());
        waitUntil(() -> rows() == 4);

        // a server error shows the error state; a tap on it retries
        AppSettings.putSetting(AppSettings.KEY_SERVER_URL, "http://127.0.0.1:1/");
        // The setting now points at a port that nothing listens on, so this pull fails and the
        // test waits for state 1 with the view visible.
        pullDown(pull());
        waitUntil(() -> empty().getErrorState() == 1 && empty().getVisibility() == View.VISIBLE);
        // A non-null background is how the test tells that the error view hides the old rows
        // instead of being drawn see-through over them.
        assertTrue("covers the old rows", empty().getBackground() != null);
        AppSettings.putSetting(AppSettings.KEY_SERVER_URL, server.getUrl());
        // The URL is restored before the click, so the retry goes to the working server. It ends
        // back in state 4 with the four remaining rows.
        empty().performClick();
        waitUntil(() -> empty().getErrorState() == 4 && rows() == 4);

        // no events: the empty state
        list.searchEvents("没有这样的活动", "", "", "", "");
        // A name that matches nothing gives state 3 and zero rows. Here the other four filters are
        // empty strings.
        waitUntil(() -> empty().getErrorState() == 3);
        assertEquals(0, rows());
    }

    @Test
    public void searchAndNearbyListOnlyMatchesAndRowOpensDetail() {
        openLauncher();
        // null is passed for the unused filters here, where the first test used empty strings.
        // Both forms are expected to work.
        list.searchEvents("讲座", null, null, null, null);
        waitForNames("摄影入门讲座");
        View row = row(0);
        assertEquals("100", text(row, R.id.event_item_fee));
        assertEquals("上海市徐汇区漕溪北路 88 号", text(row, R.id.event_item_address));
        // Today plus ten days (86400000 ms is one day), formatted in the default locale. The row's
        // time text must start with this date.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + 10 * 86400000L));
        assertTrue(text(row, R.id.event_item_time).startsWith(day));
        // The apply button is enabled for this event; compare row 0 of the nearby list below.
        assertTrue(row.findViewById(R.id.event_use_btn).isEnabled());

        // Only the last two filters are set, and exactly one event matches.
        list.searchEvents("", "", "", "440000", "440300");
        waitForNames("编程马拉松");

        // The same day as both start and end keeps only events on that day. Two match, in this
        // order.
        list.searchEvents("", day, day, "", "");
        waitForNames("摄影入门讲座", "周末城市徒步");

        // nearby: events not ended, the past concert is not among them
        list.loadNearbyEvents();
        waitForNames("周末城市徒步", "编程马拉松", "亲子读书会", "摄影入门讲座");
        assertFalse("enrolled: no apply", row(0).findViewById(R.id.event_use_btn).isEnabled());

        // Adding the header count makes this the second event row. Its eid extra shows it is event
        // 4 in the nearby order.
        int position = listView().getHeaderViewsCount() + 1;
        listView().performItemClick(null, position, listView().getItemIdAtPosition(position));
        // getNextStartedActivity returns the intent that was started without running the new
        // activity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("eid"));
    }
}
