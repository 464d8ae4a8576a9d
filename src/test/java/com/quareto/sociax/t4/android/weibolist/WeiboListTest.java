/*
 * Exercises FollowingWeiboList and SearchWeiboList by handing each one Pages as its
 * ListLoadCallback. The tests then read back the pages, start and complete counts, and errors the
 * loaders report. Loads finish asynchronously, so each test waits on completes before reading
 * pages.
 */
package com.quareto.sociax.t4.android.weibolist;

import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;
import com.quareto.sociax.thinksnsbase.bean.ListData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed loaders report to their ListLoadCallback, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeiboListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** keeps the pages and errors it is given */
    static class Pages implements ListLoadCallback<ModelWeibo> {
        final List<ListData<ModelWeibo>> pages = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        int starts, completes;

        @Override
        public void setRefreshing(boolean isRefreshing) {
        }

        @Override
        public void onLoadError(String msg) {
            errors.add(msg);
        }

        @Override
        public void onDataLoaded(ListData<ModelWeibo> list) {
            pages.add(list);
        }

        @Override
        public void onLoadComplete() {
            completes++;
        }

        @Override
        public void onLoadStart() {
            starts++;
        }

        @Override
        public boolean isFragmentAdded() {
            return true;
        }

        int[] ids(int page) {
            // Post ids of one delivered page, in the order given.
            return pages.get(page).stream().mapToInt(ModelWeibo::getWeiboId).toArray();
        }
    }

    @Test
    public void followingFeedLoadsFollowedUsersPostsPagedByMaxId() {
        Pages pages = new Pages();
        FollowingWeiboList feed = new FollowingWeiboList(RuntimeEnvironment.getApplication(), pages, null);
        feed.loadData();
        waitUntil(() -> pages.completes == 1);
        // 林晓 follows 王芳 and 赵磊: their posts, newest first, 10 a page
        assertEquals(10, pages.pages.get(0).size());
        assertEquals(13, pages.ids(0)[0]);
        for (ModelWeibo weibo : pages.pages.get(0)) {
            assertTrue(weibo.getUid() == 2 || weibo.getUid() == 4);
        }
        // After the first page the max id is 2. The second load continues from it and gets the one
        // remaining post, id 1.
        assertEquals(2, feed.getMaxId());

        feed.loadData();
        waitUntil(() -> pages.completes == 2);
        assertEquals(1, pages.pages.get(1).size());
        assertEquals(1, pages.ids(1)[0]);
        // Each loadData reports one start.
        assertEquals(2, pages.starts);

        feed.refreshData(false);
        // A refresh sets the max id back to 0.
        assertEquals(0, feed.getMaxId());
    }

    @Test
    public void searchLoadsOnlyMatchingPostsAndReportsErrors() {
        Pages pages = new Pages();
        SearchWeiboList search = new SearchWeiboList(RuntimeEnvironment.getApplication(), pages, null);
        // setKeyword starts the search by itself; no loadData call is made.
        search.setKeyword("徒步");
        waitUntil(() -> pages.completes == 1);
        // Two posts match, newest first: 10, then 3.
        assertEquals(2, pages.pages.get(0).size());
        assertEquals(10, pages.ids(0)[0]);
        assertEquals(3, pages.ids(0)[1]);

        Pages byAuthor = new Pages();
        new SearchWeiboList(RuntimeEnvironment.getApplication(), byAuthor, null).setKeyword("赵磊");
        waitUntil(() -> byAuthor.completes == 1);
        assertEquals(6, byAuthor.pages.get(0).size());   // the author's name matches too

        server.stop();
        // With the server stopped, the refresh still completes and reports exactly one error.
        search.refreshData(false);
        waitUntil(() -> pages.completes == 2);
        assertEquals(1, pages.errors.size());
    }
}
