/*
 * Drives ActivityWeiboDetail under Robolectric against the StubServerRule, checking both what the
 * screen shows and what each user action leaves on the server. A test opens the screen with open,
 * or builds the activity directly, and waits in loaded until the post header and the first comment
 * page are in place. It then reads views through header, comment and text, and acts through view
 * clicks, send, clickRow and chooseItem. Finally it re-queries the server with serverWeibo,
 * serverComments or score. Api callbacks arrive asynchronously, so each assertion after an action
 * sits behind a waitUntil on the condition it depends on.
 */
package com.quareto.sociax.t4.android.weibo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.findpeople.ActivitySearchUser;
import com.quareto.sociax.t4.android.gift.ActivityScoreTopUp;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.event.ModelWeiboEvent;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.activity.widget.EmptyLayout;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static com.quareto.sociax.t4.android.event.EventListTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post detail (ActivityWeiboDetail) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeiboDetailTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Fetches the post through the same Api the app uses and blocks on Result.await, so a test can
     * compare what the screen shows with what the server now holds.
     */
    static ModelWeibo serverWeibo(int id) {
        StubServerRule.Result result = new StubServerRule.Result();
        new Api.WeiboApi().getWeibo(id, result);
        return result.await();
    }

    /** opened as the feeds open it: the post object and its list position */
    private static ActivityWeiboDetail open(ModelWeibo weibo, int position) {
        // The post object and its list position travel as the "weibo" and "position" extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWeiboDetail.class)
                .putExtra("weibo", weibo).putExtra("position", position);
        // setup() takes the activity through create, start and resume; the post's own comment
        // count tells loaded how many rows to expect.
        return loaded(Robolectric.buildActivity(ActivityWeiboDetail.class, intent).setup().get(), weibo.getCommentCount());
    }

    private static ActivityWeiboDetail loaded(ActivityWeiboDetail detail, int comments) {
        // Ready means two header views, a comment row count of min(comments, 10) and no refresh in
        // progress. For example, post 1 with 12 comments waits for 10 rows, and post 2 with 1
        // comment waits for 1. Checking isRefreshing as well ensures the load has finished, not
        // merely started.
        waitUntil(() -> list(detail).getHeaderViewsCount() == 2 && rows(detail) == Math.min(comments, 10)
                && !detail.getRefreshList().isRefreshing());
        return detail;
    }

    static ListView list(ActivityWeiboDetail detail) {
        return detail.getRefreshList().getRefreshableView();
    }

    static int rows(ActivityWeiboDetail detail) {
        ListView lv = list(detail);
        // Only comment rows are counted: getCount 12 with 2 headers and no footer gives 10.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** the post's header (row 1; row 0 is the pull-down indicator) */
    static View header(ActivityWeiboDetail detail) {
        // The view is built afresh from the adapter with no convertView, so it reflects the
        // current data. Tests call header again after each change rather than keeping an old view.
        return list(detail).getAdapter().getView(1, null, list(detail));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ModelComment comment(ActivityWeiboDetail detail, int row) {
        // row is 0-based among comments and offset past the headers, so row 0 is adapter position
        // 2.
        return (ModelComment) list(detail).getAdapter().getItem(list(detail).getHeaderViewsCount() + row);
    }

    static void clickRow(ActivityWeiboDetail detail, int row) {
        ListView lv = list(detail);
        int position = lv.getHeaderViewsCount() + row;
        // The click goes through the list's item listener with the header-adjusted position, as a
        // real tap on that row would.
        lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
    }

    /** taps item i of the latest ListDialog */
    static void chooseItem(int i) {
        // The dialog's content frame is expected to hold the item ListView as its first child.
        // Positions here are the dialog's own and have no header offset.
        ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.performItemClick(null, i, i);
    }

    static void send(Activity activity, String comment) {
        ((EditText) activity.findViewById(R.id.et_comment)).setText(comment);
        // The send button acts on whatever text is in et_comment, so the text is set first.
        activity.findViewById(R.id.btn_send_comment).performClick();
    }

    private static int drawableRes(ImageView image) {
        // Robolectric's shadow keeps the resource id a drawable was created from, which tells the
        // plain and blue like and collect icons apart.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String score(int uid) {
        ModelUser user = new ModelUser();
        user.setUid(uid);
        StubServerRule.Result result = new StubServerRule.Result();
        new Api.Users().getUserInfo(user, result);
        // getUserInfo answers with a list; the first user's credit score is returned as its
        // string.
        return result.<List<ModelUser>>await().get(0).getUserCredit().getScore_value();
    }

    private static ListData<SociaxItem> serverComments(int feedId) {
        StubServerRule.Result result = new StubServerRule.Result();
        new Api.WeiboApi().getComments(feedId, 0, 20, result);
        // Used to confirm on the server that the newest comment sits at index 0, and to check the
        // total after an add or a delete.
        return result.await();
    }

    @Test
    public void openByObjectShowsAuthorContentImagesAddressLikersAndComments() {
        // Position 3 is passed as a feed would pass it; no assertion here depends on it.
        ActivityWeiboDetail detail = open(serverWeibo(1), 3);
        View header = header(detail);
        assertEquals("芳姐", text(header, R.id.tv_weibo_user_name));
        assertEquals("周末去了郊野公园，春天真好", text(header, R.id.tv_weibo_content));
        assertEquals("来自手机", text(header, R.id.tv_weibo_from));
        assertTrue(text(header, R.id.tv_weibo_ctime).contains(":"));
        // The grid's adapter count is the number of images shown, 3 for post 1.
        assertEquals(3, ((GridView) header.findViewById(R.id.stub_image_group)).getAdapter().getCount());
        assertEquals("朝阳公园", text(header, R.id.stub_address));
        assertEquals("2人喜欢了", text(header, R.id.tv_weibo_diggcount));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_digg_users).getVisibility());
        assertEquals("评论 12", text(header, R.id.tv_all_comment));
        assertEquals("我也去过，很推荐", comment(detail, 0).getContent());
        assertEquals(10, rows(detail));
    }

    @Test
    public void openByIdAloneLoadsThePost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWeiboDetail.class).putExtra("weibo_id", 2);
        // Only weibo_id is given, so the screen must fetch the post itself before the header
        // appears; post 2 has a single comment.
        ActivityWeiboDetail detail = loaded(Robolectric.buildActivity(ActivityWeiboDetail.class, intent).setup().get(), 1);
        View header = header(detail);
        assertEquals("活动现场的视频", text(header, R.id.tv_weibo_content));
        assertEquals(View.VISIBLE, header.findViewById(R.id.stub_media).getVisibility());
        // After a successful fetch the error layout ends in HIDE_LAYOUT.
        assertEquals(EmptyLayout.HIDE_LAYOUT, ((EmptyLayout) detail.findViewById(R.id.error_layout)).getErrorState());
        assertEquals(R.drawable.ic_share_detail_collect_blue, drawableRes((ImageView) detail.findViewById(R.id.iv_collect)));
        assertEquals("现场很热闹", comment(detail, 0).getContent());

        // no post (id 0): the toast, then the screen closes
        intent.putExtra("weibo_id", 0);
        ActivityWeiboDetail none = Robolectric.buildActivity(ActivityWeiboDetail.class, intent).setup().get();
        assertTrue(ShadowToast.showedToast("读取错误"));
        assertTrue(none.isFinishing());
    }

    @Test
    public void pullDownReloadsAndPullUpPagesCommentsToTheEnd() {
        ActivityWeiboDetail detail = open(serverWeibo(1), 0);
        assertEquals(PullToRefreshBase.Mode.BOTH, detail.getRefreshList().getMode());
        StubServerRule.Result added = new StubServerRule.Result();
        // The comment is added straight through the Api, not through the screen, so the list can
        // only show it after a reload; post 1 now has 13 comments.
        new Api.WeiboApi().commentWeibo(1, "后来的评论", 0, added);
        added.await();

        pullDown(detail.getRefreshList());
        // After the reload the first page still holds 10 rows, with the new comment on top.
        waitUntil(() -> rows(detail) == 10 && "后来的评论".equals(comment(detail, 0).getContent()));

        // The listener is called directly instead of simulating a drag.
        detail.onPullUpToRefresh(detail.getRefreshList());
        // The second page adds the remaining 3 comments: 10 + 3 = 13 rows.
        waitUntil(() -> rows(detail) == 13);
        assertEquals("好美", comment(detail, 12).getContent());
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // Once a short page arrives, the toast appears and the mode drops from BOTH to
        // PULL_FROM_START, which turns off pull-up.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, detail.getRefreshList().getMode());
    }

    @Test
    public void likeThenUnlikeFollowsTheServer() {
        ActivityWeiboDetail detail = open(serverWeibo(1), 0);
        detail.findViewById(R.id.iv_dig).performClick();
        // The liker count goes from 2 to 3. The wait also requires iv_dig to be enabled again, so
        // the reads and the second click come only after the like has settled.
        waitUntil(() -> text(header(detail), R.id.tv_weibo_diggcount).equals("3人喜欢了")
                && detail.findViewById(R.id.iv_dig).isEnabled());
        assertEquals(R.drawable.ic_share_detail_like_blue, drawableRes((ImageView) detail.findViewById(R.id.iv_dig)));
        ModelWeibo liked = serverWeibo(1);
        assertTrue(liked.isDigg());
        // The server's liker list must now include the logged-in user.
        assertTrue(liked.getDiggUsers().contains(Quareto.getCurrentUser()));
        detail.findViewById(R.id.iv_dig).performClick();
        waitUntil(() -> text(header(detail), R.id.tv_weibo_diggcount).equals("2人喜欢了"));
        assertFalse(serverWeibo(1).isDigg());
    }

    @Test
    public void favouriteThenUnfavouriteFollowsTheServer() {
        ActivityWeiboDetail detail = open(serverWeibo(1), 0);
        ImageView collect = (ImageView) detail.findViewById(R.id.iv_collect);
        collect.performClick();
        // Waiting for the button to be enabled again gives the server's answer time to arrive
        // before the icon and the server are read.
        waitUntil(collect::isEnabled);
        assertEquals(R.drawable.ic_share_detail_collect_blue, drawableRes(collect));
        assertTrue(serverWeibo(1).isFavorited());
        collect.performClick();
        waitUntil(collect::isEnabled);
        assertEquals(R.drawable.ic_share_detail_collect, drawableRes(collect));
        assertFalse(serverWeibo(1).isFavorited());
    }

    @Test
    public void repostAddsOnesOwnPostOfTheOriginal() {
        ActivityWeiboDetail detail = open(serverWeibo(1), 0);
        detail.findViewById(R.id.iv_transport).performClick();
        AlertDialog repost = (AlertDialog) ShadowDialog.getLatestDialog();
        // The repost dialog's text field is located by walking the decor view, because no id is
        // used for it here.
        findEdit(repost.getWindow().getDecorView()).setText("转一个");
        repost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        // The repost is read back as post 14. It must belong to user 1, carry the typed text, be
        // flagged as a repost and point at post 1.
        ModelWeibo mine = serverWeibo(14);
        assertEquals(1, mine.getUid());
        assertEquals("转一个", mine.getContent());
        assertEquals(1, mine.getIsRepost());
        assertEquals(1, mine.getSourceWeibo().getWeiboId());
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search in child order. The instanceof test in the loop condition skips the
        // loop for views that are not groups, and null means no EditText was found below.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    @Test
    public void authorDeletesOwnVoicePostFromTheMenu() {
        // Post 6 is the current user's own voice post, so the menu behind iv_share offers deletion
        // as item 0, followed by a confirm dialog.
        ActivityWeiboDetail detail = open(serverWeibo(6), 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_share).getVisibility());
        detail.findViewById(R.id.iv_share).performClick();
        chooseItem(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        StubServerRule.Result gone = new StubServerRule.Result();
        new Api.WeiboApi().getWeibo(6, gone);
        // Once the post is deleted, the server answers the lookup with an error message instead of
        // a post.
        assertEquals("分享不存在", gone.awaitError());
    }

    @Test
    public void emptyCommentIsRefusedCommentAndReplyReachTheServerAtTheTop() {
        ActivityWeiboDetail detail = open(serverWeibo(1), 0);
        // A whitespace-only comment counts as empty and is refused with a toast.
        send(detail, "   ");
        assertEquals("您还没写评论哦", ShadowToast.getTextOfLatestToast());

        send(detail, "写一条评论");
        waitUntil(() -> "写一条评论".equals(comment(detail, 0).getContent()));
        // The comment count in the header goes from 12 to 13.
        assertEquals("评论 13", text(header(detail), R.id.tv_all_comment));
        assertEquals("写一条评论", ((ModelComment) serverComments(1).get(0)).getContent());

        // Row 2 is used because the new comment above has pushed the earlier rows down by one.
        clickRow(detail, 2);            // 赵磊's "周末一起去"
        chooseItem(0);                  // 评论
        // Choosing to comment on someone's comment turns the input hint into a reply prompt naming
        // that person.
        assertEquals("回复 赵磊", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
        send(detail, "好的");
        waitUntil(() -> "好的".equals(comment(detail, 0).getContent()));
        ModelComment reply = (ModelComment) serverComments(1).get(0);
        // The server stores the reply with the name of the person replied to; the count then
        // reaches 14.
        assertEquals("赵磊", reply.getToName());
        assertEquals("评论 14", text(header(detail), R.id.tv_all_comment));

        // 陈明 lets only those he follows comment on his posts
        EditText closed = (EditText) open(serverWeibo(7), 0).findViewById(R.id.et_comment);
        // On post 7 the input is disabled and its hint explains the missing permission.
        assertFalse(closed.isEnabled());
        assertEquals("您没有权限发表评论", closed.getHint().toString());
    }

    @Test
    public void ownCommentIsDeletedAnothersIsCopied() {
        ActivityWeiboDetail detail = open(serverWeibo(1), 0);
        // This test adds no comment first, so row 1 is the same comment that was row 2 above. Item
        // 1 of its menu is copy.
        clickRow(detail, 1);            // 赵磊's comment: 评论 复制 取消
        chooseItem(1);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("周末一起去", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clickRow(detail, 0);            // one's own: 删除 复制 取消
        chooseItem(0);
        // Deleting one of the 10 shown rows leaves 9, with no refill from the next page; the count
        // drops from 12 to 11 on screen and on the server.
        waitUntil(() -> rows(detail) == 9);
        assertEquals("评论 11", text(header(detail), R.id.tv_all_comment));
        assertEquals(11, serverComments(1).size());
    }

    @Test
    public void authorFaceOpensProfileLikersRowOpensLikersAndPrivacyIsKept() {
        ActivityWeiboDetail detail = open(serverWeibo(1), 0);
        // Tapping the title opens the author's profile with the author's uid 2 and the is_follow
        // extra set.
        detail.findViewById(R.id.tv_title_center).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityUserInfo_2.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("uid", 0));
        assertTrue(next.getBooleanExtra("is_follow", false));

        // The likers row opens ActivitySearchUser with the type, title and post id extras checked
        // below.
        header(detail).findViewById(R.id.ll_digg_users).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivitySearchUser.class.getName(), next.getComponent().getClassName());
        assertEquals(400, next.getIntExtra("type", 0));
        assertEquals("点赞列表", next.getStringExtra("title"));
        assertEquals(1, next.getIntExtra("weibo_id", 0));

        ActivityWeiboDetail privatePost = open(serverWeibo(7), 0);
        privatePost.findViewById(R.id.tv_title_center).performClick();
        // On post 7 the profile tap starts no activity and shows the no-permission toast instead.
        assertNull(shadowOf(privatePost).getNextStartedActivity());
        assertEquals(privatePost.getString(R.string.tip_no_oauth_to_other_home), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followTheAuthor() {
        ActivityWeiboDetail detail = open(serverWeibo(7), 0);
        View follow = header(detail).findViewById(R.id.stub_add_follow);
        // The follow button is shown on post 7's header and hides once the follow succeeds.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        waitUntil(() -> follow.getVisibility() == View.GONE);
        assertEquals(1, serverWeibo(7).getFollowing());
        // The first broadcast sent must be the follow update carrying the author's uid 3.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("anxiniuhui.update_follow_user", broadcast.getAction());
        assertEquals(3, broadcast.getIntExtra("uid", 0));
    }

    private static ActivityWeiboDetail openVoice(int id) {
        // Every media source reports a 1000 ms duration with no preparation delay, so playback can
        // start at once and ends within the 2-second idle used below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityWeiboDetail detail = open(serverWeibo(id), 0);
        // Tapping the voice row either shows the pay dialog or starts playback, depending on the
        // post.
        header(detail).findViewById(R.id.record_voice_rl).performClick();
        return detail;
    }

    private static boolean playing(ActivityWeiboDetail detail) {
        // Playback is detected by the voice icon having been swapped for an AnimationDrawable.
        return ((ImageView) header(detail).findViewById(R.id.record_list_voice)).getDrawable() instanceof AnimationDrawable;
    }

    @Test
    public void paidVoiceWithEnoughPointsIsBoughtAndPlays() {
        ActivityWeiboDetail detail = openVoice(3);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        // Post 3's voice costs 50 points. Paying moves the user's score from 500 to 450 and
        // records the voice as bought on the server.
        assertEquals("50", text(pay.getWindow().getDecorView(), R.id.price));
        pay.findViewById(R.id.sure).performClick();
        waitUntil(() -> !pay.isShowing() && playing(detail));
        assertEquals("450", score(1));
        assertTrue(serverWeibo(3).getAttachVoice().isVoice_record());
    }

    @Test
    public void tooFewPointsTurnTheDialogToTopUp() {
        ActivityWeiboDetail detail = openVoice(4);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.sure).performClick();
        // Post 4 costs more than the user has, so the same dialog switches to its top-up form.
        waitUntil(() -> "去充值".equals(text(pay.getWindow().getDecorView(), R.id.sure)));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.integral_n_rl).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.integral_y_ll).getVisibility());
        pay.findViewById(R.id.sure).performClick();
        assertEquals(ActivityScoreTopUp.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Only the top-up screen opens; the score stays at 500.
        assertEquals("500", score(1));

        // cancelled: the next tap shows the dialog's first look again
        pay.findViewById(R.id.cancel).performClick();
        // After cancel, tapping the voice row again reuses the same dialog, restored to its
        // confirm form.
        header(detail).findViewById(R.id.record_voice_rl).performClick();
        assertTrue(pay.isShowing());
        assertEquals("确定", text(pay.getWindow().getDecorView(), R.id.sure));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.integral_y_ll).getVisibility());
    }

    @Test
    public void boughtVoicePlaysWithoutPaying() {
        ActivityWeiboDetail detail = openVoice(5);
        waitUntil(() -> playing(detail));
        // Post 5 is already bought, so no pay dialog shows and the score stays at 500.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("500", score(1));

        // played to its end, the next tap plays it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(playing(detail));
        header(detail).findViewById(R.id.record_voice_rl).performClick();
        waitUntil(() -> playing(detail));
    }

    /** records the ModelWeiboEvents posted */
    public static class Events {
        /**
         * Holds the most recent event received, or null if none has arrived yet.
         */
        ModelWeiboEvent last;

        @Subscribe
        public void on(ModelWeiboEvent event) {
            last = event;
        }
    }

    @Test
    public void closingAfterAChangePostsTheEventAndEventsFromElsewhereUpdateTheFavourite() {
        Events events = new Events();
        // The default EventBus is process-wide, so the finally block unregisters the subscriber
        // whatever the outcome.
        EventBus.getDefault().register(events);
        try {
            ActivityWeiboDetail detail = open(serverWeibo(1), 4);
            detail.findViewById(R.id.iv_back).performClick();
            // Going back with no change must post no event.
            assertNull("nothing changed", events.last);

            detail = open(serverWeibo(1), 4);
            detail.findViewById(R.id.iv_dig).performClick();
            ActivityWeiboDetail liked = detail;
            waitUntil(() -> liked.findViewById(R.id.iv_dig).isEnabled());
            detail.findViewById(R.id.iv_back).performClick();
            // After a like, going back posts the updated post together with the position the
            // screen was opened with.
            assertEquals(4, events.last.position);
            assertTrue(events.last.weibo.isDigg());

            ActivityWeiboDetail other = open(serverWeibo(1), 0);
            ModelWeibo favourited = serverWeibo(1);
            favourited.setFavorited(true);
            // An event from elsewhere, carrying the same post with the favourite flag set, turns
            // the open screen's collect icon blue.
            EventBus.getDefault().post(new ModelWeiboEvent(0, favourited));
            assertEquals(R.drawable.ic_share_detail_collect_blue, drawableRes((ImageView) other.findViewById(R.id.iv_collect)));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
