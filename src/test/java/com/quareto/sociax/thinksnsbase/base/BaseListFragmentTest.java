/*
 * Runs BaseListFragment inside a Robolectric activity, with a list loader whose pages come from a
 * queue that the test fills. show queues the first page, attaches the fragment and drains the main
 * looper, so the automatic first load gets its answer before the checks. pullUp fires the list's
 * pull-from-end listener and drains the looper again. Each load records the page it asks for and
 * takes the head of answers, so an answer must be queued, in order, before every request. The
 * tests then read the adapter's state and size, the empty layout's error state and the list's pull
 * mode.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** BaseListFragment's paging, merge and error rules, with a list whose pages the test serves. */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /**
     * Items compare by id alone, and hashCode agrees with equals, so a later page's item equals an
     * earlier one with the same id, as the overlap check in the first test needs.
     */
    static class Item extends SociaxItem {
        final int id;

        Item(int id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    /** Pages of 20: the answer to each request is the next page the test queued (null = failure). */
    public static class PagedFragment extends BaseListFragment<Item> {
        final List<ListData<Item>> answers = new ArrayList<>();
        final List<Integer> requestedPages = new ArrayList<>();

        @Override
        protected void onPreInit() {
            pageLoader = new BaseListLoader<Item>(getActivity(), this) {
                // Holds the answer taken by the last loadPage, so parseEvents can read it when the
                // posted callback reports success.
                private ListData<Item> page;

                @Override
                public void loadPage() {
                    requestedPages.add(getCurrentPage());
                    // With nothing queued, remove(0) throws IndexOutOfBoundsException, so each
                    // load or pull needs its answer added first.
                    page = answers.remove(0);
                    // answered later, as a request is
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        if (page == null) {
                            onFailed(null);
                        } else {
                            onResponse("");
                        }
                    });
                }

                @Override
                public ListData<Item> parseEvents(String result) {
                    ListData<Item> list = new ListData<>();
                    list.addAll(page);
                    return list;
                }

                @Override
                protected ListData<Item> castData(Serializable serializable) {
                    return null;
                }
            };
            pageLoader.loadFromCache = false;
        }

        @Override
        protected boolean shouldAutoLoad() {
            // Makes the fragment ask for the first page as soon as it is shown, and show queues
            // the answer to that request.
            return true;
        }

        @Override
        protected BaseListAdapter<Item> createAdapter() {
            return new BaseListAdapter<Item>(getActivity()) {
                @Override
                protected View getRealView(int position, View convertView, ViewGroup parent) {
                    // Rows get a bare TextView, because the tests count rows and never read their
                    // content.
                    return new TextView(parent.getContext());
                }
            };
        }
    }

    /**
     * Ids run from from up to, but not including, to: items(18, 30) gives 12 items, with ids 18 to
     * 29.
     */
    static ListData<Item> items(int from, int to) {
        ListData<Item> list = new ListData<>();
        for (int i = from; i < to; i++) {
            list.add(new Item(i));
        }
        return list;
    }

    private static PagedFragment show(ListData<Item> firstPage) {
        PagedFragment fragment = new PagedFragment();
        fragment.answers.add(firstPage);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views and first load exist before the
        // looper is drained.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commitNow();
        // Runs the answer that the automatic load posted, so the first page is in place when show
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void pullUp(PagedFragment fragment) {
        // what the list calls when pulled from its end
        try {
            // The listener is in a private field of PullToRefreshBase, so it is read by reflection
            // and called directly, with no faked drag.
            java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2) f.get(fragment.pullRefreshList)).onPullUpToRefresh(fragment.pullRefreshList);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Delivers the answer that the pull's load posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void fullPagesLoadMoreUntilAShortPageEndsTheList() {
        PagedFragment fragment = show(items(0, 20));
        assertEquals(1, fragment.adapter.getState());
        assertEquals(21, fragment.adapter.getCount());   // 20 rows and the "loading" footer
        assertEquals(PullToRefreshBase.Mode.BOTH, fragment.pullRefreshList.getMode());

        // the next page overlaps the first by two items: they are replaced, not repeated
        fragment.answers.add(items(18, 30));
        pullUp(fragment);
        // Page numbers start at 0: the automatic load asked for page 0 and the pull asked for page
        // 1.
        assertEquals(List.of(0, 1), fragment.requestedPages);
        // The count is 20 + 12 − 2 = 30, because ids 18 and 19 came twice.
        assertEquals(30, fragment.adapter.getDataSize());
        assertEquals(2, fragment.adapter.getState());
        // The 12-item page is shorter than 20, so the list stops offering pull from the end.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, fragment.pullRefreshList.getMode());

        // no more: pull-up asks nothing and ends its indicator
        fragment.pullRefreshList.setRefreshing(false);
        pullUp(fragment);
        // Still two requests, so no answer was taken; with the queue empty, a load would have
        // thrown.
        assertEquals(2, fragment.requestedPages.size());
        assertFalse(fragment.pullRefreshList.isRefreshing());
    }

    @Test
    public void failedPageWithoutMessageAllowsRetryAndEmptyFirstPageShowsNoData() {
        PagedFragment fragment = show(items(0, 20));
        // A null answer makes the load report failure through onFailed(null), with no message.
        fragment.answers.add(null);
        pullUp(fragment);
        assertEquals(5, fragment.adapter.getState());
        assertEquals(4, fragment.emptyLayout.getErrorState());
        fragment.answers.add(items(20, 25));
        pullUp(fragment);
        // The retry is served by the next queued answer, and its 5 items join the 20, giving 25
        // rows.
        assertEquals(25, fragment.adapter.getDataSize());

        PagedFragment empty = show(new ListData<>());
        assertEquals(3, empty.emptyLayout.getErrorState());
        // The count is 0 here, while the full first page above counted one extra row for its
        // footer.
        assertEquals(0, empty.adapter.getCount());
    }
}
