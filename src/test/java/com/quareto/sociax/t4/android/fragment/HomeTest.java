/*
 * Runs ActivityHome in Robolectric against StubServerRule, mostly the home tab FragmentHomeNew,
 * and holds static helpers that FindTest imports. The helpers find a tab fragment by type, read a
 * ListView through its adapter, fake item clicks, take the next started intent from the
 * application's queue, and find the banner pager inside fc_ads. openHome keeps the
 * ActivityController in launcher so a test can later pause, stop and resume the screen, and waits
 * for the information list's two rows before anything is read. Several checks wait on server
 * answers; others read state at once after a click or an EventBus post.
 */
package com.quareto.sociax.t4.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.modle.StopVoice;
import com.quareto.sociax.t4.android.ActivityHome;
import com.quareto.sociax.t4.android.enterprise.ActivityEnterprise;
import com.quareto.sociax.t4.android.enterprise.ActivityEnterpriseDetails;
import com.quareto.sociax.t4.android.erweima.ActivityScan;
import com.quareto.sociax.t4.android.event.EventListFragment;
import com.quareto.sociax.t4.android.info.ActivityInformation;
import com.quareto.sociax.t4.android.record.ActivityRecordlist;
import com.quareto.sociax.t4.android.special.ActivitySpecialist;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.weibo.ActivityWeiboDetail;
import com.quareto.sociax.t4.android.weibo.NetActivity;
import com.quareto.sociax.t4.model.ModelEnterprise;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.tschat.chat.ActivityChat;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static com.quareto.sociax.t4.android.event.EventListTest.pullDown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's tabs, the home tab, against the server stand-in; the cache and chat rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Kept so lifecycle steps can be driven after setup. The banner test pauses, stops and resumes
     * through it.
     */
    private ActivityController<ActivityHome> launcher;
    private FragmentHomeNew home;

    /** starts the launcher and waits for the home tab's lists */
    private void openHome() {
        launcher = Robolectric.buildActivity(ActivityHome.class).setup();
        home = tab(launcher.get(), FragmentHomeNew.class);
        waitUntil(() -> rows(list(home, R.id.information_list)) == 2);
    }

    static <T> T tab(ActivityHome activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of the type. tab fails the test when none is
            // attached.
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    static ListView list(Fragment f, int id) {
        return (ListView) f.getView().findViewById(id);
    }

    static int rows(ListView list) {
        // A list with no adapter yet counts as zero rows, so waits can start before data arrives.
        // Unlike EventListTest.rows, header and footer views are not subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static View row(ListView list, int i) {
        // A fresh view from the adapter, not an on-screen child, so rows that are not laid out can
        // still be read.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String[] titles(ListView list, int id) {
        String[] titles = new String[rows(list)];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = text(row(list, i), id);
        }
        return titles;
    }

    static void clickRow(ListView list, int i) {
        // Passes the row's view, its index as position and the adapter's id for it, as a tap on
        // the row would.
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }

    /** the next screen started (and takes it off the list) */
    static Intent started() {
        // Each call removes the intent it returns, and returns null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass() {
        return started().getComponent().getClassName();
    }

    static ViewPager banner(Fragment f) {
        // The pager is the first child of the fc_ads container.
        return (ViewPager) ((ViewGroup) f.getView().findViewById(R.id.fc_ads)).getChildAt(0);
    }

    @Test
    public void launcherHasEventsHomeAndFindTabs() {
        ActivityHome activity = Robolectric.buildActivity(ActivityHome.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.home_tabs);
        // Three tabs in a fixed order. The home and find fragments are also given an unread count
        // of 0 in their arguments.
        assertEquals(3, tabs.getTabCount());
        assertEquals("活动", tabs.getTabAt(0).getText());
        assertEquals("首页", tabs.getTabAt(1).getText());
        assertEquals("发现", tabs.getTabAt(2).getText());
        // Only checks that the events fragment is attached; tab throws otherwise.
        tab(activity, EventListFragment.class);
        assertEquals(0, tab(activity, FragmentHomeNew.class).getArguments().getInt("unread", -1));
        FragmentFind find = tab(activity, FragmentFind.class);
        assertEquals(0, find.getArguments().getInt("unread", -1));
    }

    @Test
    public void homeShowsTheServersSectionsAndReloadsOnPull() {
        openHome();
        assertEquals(8, banner(home).getAdapter().getCount());
        assertArrayEquals(new String[]{"我的第一段录音", "早安问候", "配音技巧大师课"},
                titles(list(home, R.id.record_list), R.id.weibo_item_content));
        assertEquals("15''", text(row(list(home, R.id.record_list), 0), R.id.weibo_item_voice));
        // A paid record shows its length with the point price after it.
        assertEquals("120''  800积分收听", text(row(list(home, R.id.record_list), 2), R.id.weibo_item_voice));
        assertArrayEquals(new String[]{"陈明", "赵磊", "林晓"}, titles(list(home, R.id.special_list), R.id.row_title));
        assertArrayEquals(new String[]{"明远文化传媒有限公司", "磊石教育咨询有限公司", "磊石网络科技有限公司"},
                titles(list(home, R.id.enterprise_list), R.id.enterprise_item_name));
        assertArrayEquals(new String[]{"如何录一段好听的语音", "春季徒步安全指南"},
                titles(list(home, R.id.information_list), R.id.row_title));
        // inside the page's scroll view a list is as tall as all its rows
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, all three enterprise rows are laid out as children.
        assertEquals(3, list(home, R.id.enterprise_list).getChildCount());

        // pull-down: the page as the server has it now
        ModelWeibo own = (ModelWeibo) list(home, R.id.record_list).getAdapter().getItem(0);
        // Runs the delete on a separate thread. Any exception there is rethrown as an
        // AssertionError on that thread.
        new Thread(() -> {
            try {
                new Api.RecordClassifyApi().deleteWeibo(own);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        // Waits until the post has an id and a fetch of it fails, which the helper below takes to
        // mean the server no longer has it.
        waitUntil(() -> own.getWeiboId() > 0 && deleted(own.getWeiboId()));
        // The home page's pull-to-refresh scroll view also has the id sv_find.
        pullDown(home.getView().findViewById(R.id.sv_find));
        // After the reload, the former second record moves to the top.
        waitUntil(() -> "早安问候".equals(text(row(list(home, R.id.record_list), 0), R.id.weibo_item_content)));
    }

    private boolean deleted(int feedId) {
        StubServerRule.Result result = new StubServerRule.Result();
        new Api.WeiboApi().getWeibo(feedId, result);
        // Waits on the done flag instead of calling await, then treats a non-null error as the
        // post being gone.
        waitUntil(() -> result.done);
        return result.error != null;
    }

    @Test
    public void whenTheServerAnswersAnErrorBothTabsShowTheirCachedPages() throws Exception {
        openHome();
        FragmentFind find = tab(launcher.get(), FragmentFind.class);
        // Both tabs load once from the working server before it stops, and the test expects that
        // load to be what a later launch shows from cache.
        waitUntil(() -> rows(list(find, R.id.lv_social)) == 8);
        server.stop();
        HttpServer down = StubServerRule.answering(500, "{\"status\":0,\"msg\":\"维护中\"}");
        try {
            ActivityHome again = Robolectric.buildActivity(ActivityHome.class).setup().get();
            FragmentHomeNew cachedHome = tab(again, FragmentHomeNew.class);
            FragmentFind cachedFind = tab(again, FragmentFind.class);
            // A fresh launcher must fill both tabs with the same row counts as before, even though
            // the server is no longer the one that served them.
            waitUntil(() -> rows(list(cachedHome, R.id.information_list)) == 2 && rows(list(cachedFind, R.id.lv_social)) == 8);
            assertEquals(3, rows(list(cachedHome, R.id.enterprise_list)));
            assertEquals(3, rows(list(cachedFind, R.id.lv_tieba)));
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void sectionHeadersOpenTheirListsAndScanCarriesTheUser() {
        openHome();
        int[] headers = {R.id.ll_record, R.id.ll_expert, R.id.ll_company, R.id.ll_news};
        Class<?>[] screens = {ActivityRecordlist.class, ActivitySpecialist.class, ActivityEnterprise.class,
                ActivityInformation.class};
        for (int i = 0; i < headers.length; i++) {
            home.getView().findViewById(headers[i]).performClick();
            assertEquals(screens[i].getName(), startedClass());
        }

        // the signed-in account as the server has it (cached on the device)
        ModelUser me = new ModelUser();
        me.setUid(1);
        StubServerRule.Result result = new StubServerRule.Result();
        // Fetching user 1 through the Api is what the scan button's extras below are read from.
        new Api.Users().getUserInfo(me, result);
        result.await();
        home.getView().findViewById(R.id.home_scan).performClick();
        Intent scan = started();
        assertEquals(ActivityScan.class.getName(), scan.getComponent().getClassName());
        assertEquals("林晓", scan.getStringExtra("userName"));
        assertEquals("喜欢徒步和摄影", scan.getStringExtra("userIntro"));
        // The face image address is resolved against the server's URL.
        assertEquals(server.getUrl() + "img/face1.png", scan.getStringExtra("userImg"));
        assertEquals(1, scan.getIntExtra("uid", 0));
    }

    @Test
    public void rowsOpenThePostTheExpertTheCompanyAndTheArticle() {
        openHome();
        clickRow(list(home, R.id.record_list), 1);
        Intent post = started();
        assertEquals(ActivityWeiboDetail.class.getName(), post.getComponent().getClassName());
        assertEquals(5, ((ModelWeibo) post.getSerializableExtra("weibo")).getWeiboId());
        // The position extra equals the clicked row's index.
        assertEquals(1, post.getIntExtra("position", -1));

        clickRow(list(home, R.id.special_list), 1);
        Intent expert = started();
        assertEquals(ActivityUserInfo_2.class.getName(), expert.getComponent().getClassName());
        assertEquals(4, expert.getIntExtra("uid", 0));

        clickRow(list(home, R.id.enterprise_list), 2);
        Intent company = started();
        assertEquals(ActivityEnterpriseDetails.class.getName(), company.getComponent().getClassName());
        // Enterprise row 2 holds the company with id 2.
        assertEquals(2, ((ModelEnterprise) company.getSerializableExtra("enterprise")).getId());

        clickRow(list(home, R.id.information_list), 1);
        Intent article = started();
        assertEquals(NetActivity.class.getName(), article.getComponent().getClassName());
        // The article URL is the server URL plus the reader query for id 1, and flag 303 goes
        // along with it.
        assertEquals(server.getUrl() + "?app=api&mod=Information&act=reader&id=1", article.getStringExtra("url"));
        assertEquals(1, article.getIntExtra("id", 0));
        assertEquals(303, article.getIntExtra("flag", 0));
    }

    @Test
    public void chatFromARowOpensWhenPermittedElseSaysWhy() {
        openHome();
        ListView experts = list(home, R.id.special_list);
        row(experts, 0).findViewById(R.id.row_action).performClick();   // 陈明 lets 林晓 message him
        // This start is waited for because the permission answer comes from the server.
        Intent chat = waitForStart();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, chat.getIntExtra("uid", 0));
        assertEquals("陈明", chat.getStringExtra("name"));

        row(experts, 1).findViewById(R.id.row_action).performClick();   // 赵磊 does not
        // The refusal toast also comes after the server's answer, so it is waited for.
        waitUntil(() -> "您没有权限给TA发私信".equals(ShadowToast.getTextOfLatestToast()));

        row(experts, 2).findViewById(R.id.row_action).performClick();   // oneself
        // Chatting with oneself is refused with a toast that is read at once, without waiting.
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());

        row(list(home, R.id.enterprise_list), 0).findViewById(R.id.enterprise_item_chat).performClick();
        // A company's chat button opens a chat with the company's owner, uid 3.
        assertEquals(3, waitForStart().getIntExtra("uid", 0));   // the company's owner, 陈明
    }

    private static Intent waitForStart() {
        Intent[] next = new Intent[1];
        // Keeps the taken intent in the array, because each call to started removes it from the
        // queue.
        waitUntil(() -> (next[0] = started()) != null);
        return next[0];
    }

    @Test
    public void aVoicePostPlaysInTheListAndStopsOnStopVoiceAndOnLeaving() {
        // Every media source reports a length of 60000 ms with no preparation delay, so the shadow
        // player can start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        openHome();
        ListView records = list(home, R.id.record_list);
        row(records, 1).findViewById(R.id.weibo_item_voice).performClick();   // bought before
        // The fragment's mediaPlayer field is read directly to see whether playback is running.
        waitUntil(() -> home.mediaPlayer.isPlaying());
        assertEquals("播放中", text(row(records, 1), R.id.weibo_item_voice));

        EventBus.getDefault().post(new StopVoice());
        // Checked right after the post, with no wait.
        assertFalse(home.mediaPlayer.isPlaying());
        // When playback stops, the label changes from the playing text back to the record's
        // length.
        assertEquals("8''", text(row(records, 1), R.id.weibo_item_voice));

        row(records, 0).findViewById(R.id.weibo_item_voice).performClick();   // one's own
        waitUntil(() -> home.mediaPlayer.isPlaying());
        home.getView().findViewById(R.id.ll_news).performClick();
        // Opening another screen from the page must stop playback.
        assertFalse(home.mediaPlayer.isPlaying());

        // a paid one asks first; 800 points are more than 林晓 has
        row(records, 2).findViewById(R.id.weibo_item_voice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the price prompt leads to the insufficient-points toast, and nothing starts
        // playing.
        waitUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.mediaPlayer.isPlaying());
    }

    @Test
    public void theBannerTurnsWhileShownStopsWithTheTabAndOpensByType() {
        openHome();
        ViewPager banner = banner(home);
        assertEquals(0, banner.getCurrentItem());
        // Three seconds of looper time turn the banner by one page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());
        // Child 1 is the page now shown, a banner whose type is a web address.
        banner.getChildAt(1).performClick();   // 春季徒步报名: a web address
        Intent url = started();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://www.example.com/spring", url.getDataString());

        launcher.pause().stop();
        // Nine seconds would be three turns, yet the page stays at 1 while the screen is stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, banner.getCurrentItem());
        launcher.start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After resuming, turning continues from page 1, one page per three seconds.
        assertEquals(2, banner.getCurrentItem());
    }
}
