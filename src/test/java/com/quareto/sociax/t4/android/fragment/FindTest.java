/*
 * Exercises the launcher's find tab, FragmentFind, against StubServerRule. It reuses HomeTest's
 * static helpers for tab lookup, row reading, clicks and started intents, and
 * EventListTest.pullDown for the pull gesture. openFind builds ActivityHome, takes the
 * FragmentFind from it, and waits until the social list has eight rows and the expert list three;
 * the row indices in later tests depend on that first page. Server data is changed through Api
 * calls before a pull, so a changed row proves a reload. One test runs its own HttpServer to hold
 * an answer back until the tab is gone.
 */
package com.quareto.sociax.t4.android.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.cache.CacheHelper;
import com.quareto.sociax.t4.android.channel.ActivityChannelWeibo;
import com.quareto.sociax.t4.android.enterprise.ActivityEnterprise;
import com.quareto.sociax.t4.android.findpeople.ActivityFindPeople;
import com.quareto.sociax.t4.android.gift.ActivityScoreShop;
import com.quareto.sociax.t4.android.info.ActivityInformation;
import com.quareto.sociax.t4.android.record.ActivityRecordlist;
import com.quareto.sociax.t4.android.social.ActivitySocialCicle;
import com.quareto.sociax.t4.android.special.ActivitySpecialist;
import com.quareto.sociax.t4.android.topic.ActivityTopicWeibo;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.weiba.ActivityPostDetail;
import com.quareto.sociax.t4.android.weiba.ActivityWeiba;
import com.quareto.sociax.t4.android.weiba.ActivityWeibaDetail;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.model.ModelWeiba;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.tschat.chat.ActivityChat;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static com.quareto.sociax.t4.android.event.EventListTest.pullDown;
import static com.quareto.sociax.t4.android.fragment.HomeTest.banner;
import static com.quareto.sociax.t4.android.fragment.HomeTest.clickRow;
import static com.quareto.sociax.t4.android.fragment.HomeTest.list;
import static com.quareto.sociax.t4.android.fragment.HomeTest.row;
import static com.quareto.sociax.t4.android.fragment.HomeTest.rows;
import static com.quareto.sociax.t4.android.fragment.HomeTest.started;
import static com.quareto.sociax.t4.android.fragment.HomeTest.startedClass;
import static com.quareto.sociax.t4.android.fragment.HomeTest.tab;
import static com.quareto.sociax.t4.android.fragment.HomeTest.text;
import static com.quareto.sociax.t4.android.fragment.HomeTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find tab in the launcher, against the server stand-in; the banner's routing by type. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    /**
     * The server that holds the data the tab shows. Tests change it through Api calls and one
     * stops it to force the cache path.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private FragmentFind find;

    private void openFind() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        find = tab(home, FragmentFind.class);
        waitUntil(() -> rows(list(find, R.id.lv_social)) == 8 && rows(list(find, R.id.lv_expert)) == 3);
    }

    private PullToRefreshScrollView scroll() {
        // sv_find is the pull-to-refresh scroll view that wraps every section of the tab.
        return (PullToRefreshScrollView) find.getView().findViewById(R.id.sv_find);
    }

    /** pulls down and waits for the new page */
    private void pullAndWait() {
        pullDown(scroll());
        // Checking isRefreshing right after the gesture shows the pull itself started a load. The
        // wait then ends when that load finishes, whatever it returned.
        assertTrue(scroll().isRefreshing());
        waitUntil(() -> !scroll().isRefreshing());
    }

    @Test
    public void findShowsTheServersSectionsAndAdsAndReloadsOnPull() {
        openFind();
        assertEquals("发现", text(find.getView(), R.id.tv_center));
        // A non-null drawable shows the top image was set from the server's page.
        assertTrue(((ImageView) find.getView().findViewById(R.id.find_top_img)).getDrawable() != null);
        assertArrayEquals(new String[]{"徒步吧", "配音吧", "摄影吧"}, titles(list(find, R.id.lv_tieba), R.id.row_title));
        assertArrayEquals(new String[]{"早安问候", "徒步路线讲解", "配音技巧大师课"},   // most listened first
                titles(list(find, R.id.lv_record), R.id.weibo_item_content));
        assertArrayEquals(new String[]{"陈明", "赵磊", "林晓"}, titles(list(find, R.id.lv_expert), R.id.row_title));
        // Row 0 of the social list is the newest post. After the pull it must be the repost.
        assertEquals("新年快乐", text(row(list(find, R.id.lv_social), 0), R.id.weibo_item_content));
        // the ads strip
        assertEquals(2, banner(find).getAdapter().getCount());
        // The banner's first child carries the ad title as its content description, so the strip
        // can be checked without images.
        assertEquals("积分商城上新", banner(find).getChildAt(0).getContentDescription());

        StubServerRule.Result repost = new StubServerRule.Result();
        // Reposts post 1 with new text. The text only appears after pullAndWait, which proves the
        // pull fetches again instead of reusing the first page.
        new Api.WeiboApi().repostWeibo(1, "转给朋友们", repost);
        repost.await();
        pullAndWait();
        assertEquals("转给朋友们", text(row(list(find, R.id.lv_social), 0), R.id.weibo_item_content));
    }

    @Test
    public void anEmptyBannerListStillShowsTheOtherSections() {
        // With the server stopped, the tab can only fill from the entry saved here under the key
        // cache_find.
        server.stop();
        // The cached page has an empty banner array and one board. The wait passes only if the
        // empty banner does not keep the board list from filling.
        CacheHelper.saveObject(RuntimeEnvironment.getApplication(),
                "{\"data\":{\"banner\":[],\"weiba_list\":[{\"weiba_id\":1,\"weiba_name\":\"徒步吧\"}]}}", "cache_find");
        find = tab(Robolectric.buildActivity(ActivityHome.class).setup().get(), FragmentFind.class);
        waitUntil(() -> rows(list(find, R.id.lv_tieba)) == 1);
    }

    @Test
    public void anAnswerThatComesAfterTheTabIsClosedIsDropped() throws Exception {
        // closed holds the find answer until the activity is destroyed; answered tells the test
        // the late answer has been written.
        CountDownLatch closed = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // URL.
        HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        late.createContext("/", exchange -> {
            // Requests with act=find block until closed is released. Every other request gets
            // status 500 at once with the same body.
            boolean findPage = exchange.getRequestURI().getQuery().contains("act=find");
            byte[] body = "{\"status\":1,\"data\":{\"banner\":[{\"image\":\"a.png\"}]}}".getBytes(StandardCharsets.UTF_8);
            try {
                if (findPage) {
                    closed.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(findPage ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            if (findPage) {
                answered.countDown();
            }
        });
        // A cached pool lets the blocked find request wait on its own thread without holding up
        // the other requests.
        late.setExecutor(Executors.newCachedThreadPool());
        late.start();
        AppSettings.putSetting(AppSettings.KEY_SERVER_URL, "http://127.0.0.1:" + late.getAddress().getPort() + "/");
        try {
            // Setup through destroy all happens while the find answer is held back, so the answer
            // can only reach a tab that is already gone.
            Robolectric.buildActivity(ActivityHome.class).setup().pause().stop().destroy();
            closed.countDown();
            answered.await();
            // Fifty rounds of idling with 10 ms sleeps give the late answer time to be posted and
            // handled. The test passes if nothing throws meanwhile.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            // stop(0) shuts the server down without waiting for exchanges still in progress.
            late.stop(0);
        }
    }

    @Test
    public void theTopBannerOpensByItsType() {
        openFind();
        // The article reader address built on the stub server's URL; the last banner must open it
        // in NetActivity.
        String reader = server.getUrl() + "?mod=Information&act=reader&id=1";
        Object[][] expected = {   // the server turns its banner list one further each time
                {ActivityPostDetail.class, "post_id", 3}, {null, null, "https://www.example.com/spring"},
                {ActivityChannelWeibo.class, "channel_id", 2}, {ActivityWeibaDetail.class, "weiba", 1},
                {ActivityWeiboDetail.class, "weibo_id", 4}, {ActivityTopicWeibo.class, "topic_name", "周末去哪儿"},
                {ActivityUserInfo_2.class, "uid", 4}, {NetActivity.class, "url", reader}};
        Intent intent = null;
        for (int i = 0; i < expected.length; i++) {
            // Each round after the first pulls once, so round i sees the banner that the server's
            // i-th answer puts first.
            if (i > 0) {
                pullAndWait();
            }
            find.getView().findViewById(R.id.find_top_img).performClick();
            intent = started();
            // A null class marks a banner that opens a web address through ACTION_VIEW, with the
            // address as the intent's data.
            if (expected[i][0] == null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(expected[i][2], intent.getDataString());
                continue;
            }
            assertEquals(((Class<?>) expected[i][0]).getName(), intent.getComponent().getClassName());
            Object extra = intent.getExtras().get((String) expected[i][1]);
            // A board banner carries a ModelWeiba instead of an id, so its weiba_id is compared.
            // Other extras are compared as they are.
            assertEquals(expected[i][2], extra instanceof ModelWeiba ? ((ModelWeiba) extra).getWeiba_id() : extra);
        }
        assertEquals(303, intent.getIntExtra("flag", 0));   // the last: an article
    }

    @Test
    public void gridCellsAndSectionHeadersOpenTheirScreens() {
        openFind();
        GridView grid = (GridView) find.getView().findViewById(R.id.fc_cate);
        Class<?>[] cells = {ActivitySocialCicle.class, ActivityEnterprise.class, ActivityRecordlist.class,
                ActivitySpecialist.class, ActivityInformation.class, ActivityFindPeople.class, ActivityWeiba.class,
                ActivityScoreShop.class};
        // Eight cells, matched by position to the screens listed in cells.
        assertEquals(8, grid.getAdapter().getCount());
        for (int i = 0; i < cells.length; i++) {
            // The adapter's view for cell i is passed, with i as both position and id.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent intent = started();
            assertEquals(cells[i].getName(), intent.getComponent().getClassName());
            if (cells[i] == ActivityWeiba.class) {
                // The board screen is also given an unread count of 0; the -1 default would show
                // it missing.
                assertEquals(0, intent.getIntExtra("unread", -1));
            }
        }
        int[] headers = {R.id.ll_social, R.id.ll_tieba, R.id.ll_record, R.id.ll_expert};
        Class<?>[] screens = {ActivitySocialCicle.class, ActivityWeiba.class, ActivityRecordlist.class,
                ActivitySpecialist.class};
        for (int i = 0; i < headers.length; i++) {
            find.getView().findViewById(headers[i]).performClick();
            // startedClass removes the intent from the queue, so each header click is checked
            // against its own start.
            assertEquals(screens[i].getName(), startedClass());
        }
    }

    @Test
    public void rowsOpenThePostTheBoardTheExpertAndChat() {
        openFind();
        // Row 1 of the social list must open post 12. Record row 0, the most listened, is post 5.
        clickRow(list(find, R.id.lv_social), 1);
        Intent post = started();
        assertEquals(ActivityWeiboDetail.class.getName(), post.getComponent().getClassName());
        assertEquals(12, ((ModelWeibo) post.getSerializableExtra("weibo")).getWeiboId());

        clickRow(list(find, R.id.lv_record), 0);
        assertEquals(5, ((ModelWeibo) started().getSerializableExtra("weibo")).getWeiboId());

        clickRow(list(find, R.id.lv_tieba), 1);
        Intent board = started();
        assertEquals(ActivityWeibaDetail.class.getName(), board.getComponent().getClassName());
        assertEquals("配音吧", ((ModelWeiba) board.getSerializableExtra("weiba")).getWeiba_name());

        clickRow(list(find, R.id.lv_expert), 0);
        Intent expert = started();
        assertEquals(ActivityUserInfo_2.class.getName(), expert.getComponent().getClassName());
        // The expert row's uid extra is 3, the first expert.
        assertEquals(3, expert.getIntExtra("uid", 0));

        // chat with an expert: no permission check here
        row(list(find, R.id.lv_expert), 1).findViewById(R.id.row_action).performClick();
        // The chat intent is read at once, so it is expected to start without waiting on a server
        // answer.
        Intent chat = started();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("赵磊", chat.getStringExtra("name"));
    }

    @Test
    public void followingAPostsAuthorMarksEveryRowOfThatAuthor() {
        // Unfollows user 4 first, so every row by that author starts with the follow label.
        StubServerRule.Result unfollowed = new StubServerRule.Result();
        new Api.WeiboApi().followUser(4, false, unfollowed);
        unfollowed.await();
        openFind();
        ListView social = list(find, R.id.lv_social);   // 赵磊's posts are rows 0, 2, 4 and 7
        assertEquals("+ 关注", text(row(social, 4), R.id.weibo_item_follow));
        // Follows from row 0 and waits for the label to change. The loop then requires rows 2, 4
        // and 7 to change too, so follow state is updated by author, not by row.
        row(social, 0).findViewById(R.id.weibo_item_follow).performClick();
        waitUntil(() -> "已关注".equals(text(row(social, 0), R.id.weibo_item_follow)));
        for (int i : new int[]{2, 4, 7}) {
            assertEquals("已关注", text(row(social, i), R.id.weibo_item_follow));
        }
        assertEquals("+ 关注", text(row(social, 6), R.id.weibo_item_follow));   // 陈明 stays
        StubServerRule.Result shown = new StubServerRule.Result();
        // Reads post 9 back from the server to check the follow was stored there, not only drawn.
        new Api.WeiboApi().getWeibo(9, shown);
        assertEquals(1, shown.<ModelWeibo>await().getFollowing());
    }
}
