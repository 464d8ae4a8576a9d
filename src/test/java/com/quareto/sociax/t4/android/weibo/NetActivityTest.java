/*
 * Opens NetActivity through Robolectric with an intent like the one used for an article. Because
 * the host has no web engine, the test pushes the WebView's progress to 100 and then waits for the
 * first ten comments from StubServerRule. The tests page through comments with pull gestures, post
 * and reply, delete or copy through a row dialog, share through a dialog and a started intent, and
 * insert an emoji. The helpers read rows from the list adapter, and settle idles the main looper
 * so a pull indicator has finished before the next gesture.
 */
package com.quareto.sociax.t4.android.weibo;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.t4.model.InfomationCommentModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static com.quareto.sociax.t4.android.event.EventListTest.pullDown;
import static com.quareto.sociax.t4.android.weibo.WeiboDetailTest.chooseItem;
import static com.quareto.sociax.t4.android.weibo.WeiboDetailTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article web page (NetActivity) and its comments against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetActivityTest {

    /**
     * Each test gets its own server, so server.stop() in one test affects only that test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** opened as the find tab opens an article (no scheme: it is added), with the article's id */
    private NetActivity start() {
        String url = server.getUrl().substring("http://".length()) + "?mod=Information&act=reader&id=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class)
                .putExtra("url", url).putExtra("flag", 303).putExtra("id", 1).putExtra("image", "");
        return Robolectric.buildActivity(NetActivity.class, intent).setup().get();
    }

    private NetActivity open() {
        NetActivity page = start();
        // the host has no web engine: the page reports its load as done
        WebView web = (WebView) page.findViewById(R.id.wv_net);
        // Reporting progress 100 is what lets the page go on to ask for comments, which the wait
        // below depends on.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Ten rows make up the first page of comments.
        waitUntil(() -> rows(page) == 10);
        return page;
    }

    private static ListView list(NetActivity page) {
        return (ListView) page.findViewById(R.id.net_listview);
    }

    private static int rows(NetActivity page) {
        // A missing adapter counts as zero rows, so waits can poll before the list is filled.
        return list(page).getAdapter() == null ? 0 : list(page).getAdapter().getCount();
    }

    private static InfomationCommentModel.CommentInfoBean row(NetActivity page, int i) {
        return (InfomationCommentModel.CommentInfoBean) list(page).getAdapter().getItem(i);
    }

    private static void clickRow(NetActivity page, int i) {
        // Clicks with a null view, using i as both position and id.
        list(page).performItemClick(null, i, i);
    }

    /** a finger scrolls the page to its end, pushes it up from its bottom and lets go */
    private static void pullUp(View view) {
        ScrollView page = ((PullToRefreshScrollView) view).getRefreshableView();
        // Scrolling by the child's height puts the inner ScrollView at its end, where a pull from
        // the bottom starts.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // Starting 5 px above the bottom keeps the touch inside the view.
        int bottom = view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, bottom, 0));
        // Twenty moves of 50 px drag the finger up 1000 px in total, and the up is sent at that
        // final point.
        for (int y = 50; y <= 1000; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, bottom - y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, bottom - 1000, 0));
    }

    @Test
    public void articleOpensInTheWebViewAudioGoesToAnOutsidePlayer() {
        NetActivity page = open();
        String loaded = shadowOf((WebView) page.findViewById(R.id.wv_net)).getLastLoadedUrl();
        assertEquals(server.getUrl() + "?mod=Information&act=reader&id=1", loaded);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_send_comment).getVisibility());

        // A link ending in .mp3 is not shown in the page: an ACTION_VIEW for audio/mpeg must be
        // started and the activity must finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class)
                .putExtra("url", server.getUrl() + "voice/route.mp3").putExtra("flag", 303);
        NetActivity audio = Robolectric.buildActivity(NetActivity.class, intent).setup().get();
        Intent player = shadowOf(audio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("audio/mpeg", player.getType());
        assertTrue(audio.isFinishing());
    }

    @Test
    public void commentsLoadAndPageToTheEnd() {
        NetActivity page = open();
        assertEquals("谢谢分享", row(page, 0).getContent());
        assertEquals(View.GONE, page.findViewById(R.id.no_data_tv).getVisibility());
        View scroll = page.findViewById(R.id.pull_scroll_view);
        pullUp(scroll);
        // The second page brings the total to 12 rows, so it holds two comments.
        waitUntil(() -> rows(page) == 12);
        assertEquals("很实用", row(page, 11).getContent());
        // Settles before pulling again, so the previous pull's indicator is no longer moving.
        settle();
        pullUp(scroll);
        // A third page adds no rows; the toast is what signals the end.
        waitUntil(() -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        ((PullToRefreshScrollView) scroll).getRefreshableView().scrollTo(0, 0);
        pullDown(scroll);
        waitUntil(() -> rows(page) == 10);
    }

    @Test
    public void pullUpBeforeTheFirstLoadAndAFailedPullDownEndTheirIndicator() {
        NetActivity page = start();     // the page still loads: no comments asked yet
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.pull_scroll_view);
        pullUp(scroll);
        // A pull up before any comments were asked for must still bring the first ten and end the
        // refresh indicator.
        waitUntil(() -> rows(page) == 10 && !scroll.isRefreshing());
        settle();
        // With the server stopped, the next request fails; the indicator must still end and a
        // failure toast must appear.
        server.stop();
        scroll.getRefreshableView().scrollTo(0, 0);
        pullDown(scroll);
        waitUntil(() -> !scroll.isRefreshing());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    /** the pull indicator slides back */
    private static void settle() {
        // Advances one second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void emptyCommentIsRefusedCommentAndReplyArePostedAndListed() {
        NetActivity page = open();
        // A single space counts as empty.
        send(page, " ");
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        send(page, "说得对");
        // A new comment is expected at the top of the list.
        waitUntil(() -> "说得对".equals(row(page, 0).getContent()));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // Row 2 is used because the new comment pushed the earlier rows down by one.
        clickRow(page, 2);              // 陈明's "有路线推荐吗": 评论 复制 取消
        // Option 0 turns the next send into a reply, which shows in the hint.
        chooseItem(0);
        assertEquals("回复 陈明", ((EditText) page.findViewById(R.id.et_comment)).getHint().toString());
        send(page, "有的");
        // The reply is listed with a prefix naming its target, and the hint goes back after
        // sending.
        waitUntil(() -> "回复@陈明：有的".equals(row(page, 0).getContent()));
        assertEquals("发表评论", ((EditText) page.findViewById(R.id.et_comment)).getHint().toString());
    }

    @Test
    public void ownCommentIsDeletedAnothersIsCopied() {
        NetActivity page = open();
        // Row 1 is another user's comment, so option 1 in its dialog copies the text.
        clickRow(page, 1);              // 陈明's: 评论 复制 取消
        chooseItem(1);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("有路线推荐吗", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Row 0 is the user's own comment, where option 0 deletes it and the next comment moves
        // up.
        clickRow(page, 0);              // one's own: 删除 复制 取消
        chooseItem(0);
        waitUntil(() -> "有路线推荐吗".equals(row(page, 0).getContent()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheArticlesUrlAndSubject() {
        NetActivity page = open();
        Toolbar toolbar = (Toolbar) page.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.my_enterprise, 0));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // The shared URL carries app=api and so differs from the loaded page URL.
        String url = server.getUrl() + "?app=api&mod=Information&act=reader&id=1";
        assertEquals(url, ((TextView) share.findViewById(android.R.id.message)).getText().toString());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does;
        // subject and text are read from it.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("春季徒步安全指南", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the subject, a space, then the URL.
        assertEquals("春季徒步安全指南 " + url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emojiPanelInsertsAFace() {
        NetActivity page = open();
        EditText edit = (EditText) page.findViewById(R.id.et_comment);
        edit.setText("好");
        // Putting the cursor at the end places the face after the existing character.
        edit.setSelection(1);
        page.findViewById(R.id.img_face).performClick();
        GridView faces = (GridView) page.findViewById(R.id.face_view);
        assertEquals(View.VISIBLE, faces.getVisibility());
        faces.performItemClick(null, 0, 0);
        // Face 0 inserts its code at the cursor, and the code is shown as exactly one ImageSpan.
        assertEquals("好[weixiao]", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
        // Clicking the field must hide the face panel.
        edit.performClick();
        assertEquals(View.GONE, faces.getVisibility());
    }
}
