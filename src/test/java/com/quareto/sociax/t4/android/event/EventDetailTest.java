/*
 * Exercises the event detail screen under Robolectric against the StubServerRule server: how each
 * field is filled, what the apply and follow buttons show, delete from the action menu, and which
 * screen or popup each part of the detail opens. Where the screen formats a value, the expected
 * text is built from the same event fetched through Api.Events.getEventDetail rather than written
 * out. open and text are package-private because EventApplyTest reuses them.
 */
package com.quareto.sociax.t4.android.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.component.TimeUtils;
import com.quareto.sociax.t4.android.img.ActivityViewPager;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;
import com.quareto.sociax.t4.android.video.ActivityVideoDetail;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.tschat.map.ActivityLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event detail: follow, delete, what the detail opens; against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Every open passes cast "0"; the wait ends only when the comment count label reads "评论(...",
     * which happens after the detail has loaded, so callers always get a filled screen.
     */
    static EventDetailActivity open(String eid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("eid", eid).putExtra("cast", "0");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        waitUntil(() -> text(detail, R.id.tv_detail_comment_count).startsWith("评论("));
        return detail;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ModelEventDetail serverDetail(String eid) {
        StubServerRule.Result result = new StubServerRule.Result();
        new Api.Events().getEventDetail(eid, result);
        // await blocks until the callback fires and returns the parsed detail, its type inferred
        // from this method's return type.
        return result.await();
    }

    @Test
    public void detailShowsEveryFieldContentImagesVideoMembersAndComments() {
        EventDetailActivity detail = open("1");
        ModelEventDetail event = serverDetail("1");
        assertEquals("周末城市徒步", text(detail, R.id.tv_detail_label));
        assertEquals("王芳", text(detail, R.id.tv_detail_initiator));
        // The position text is a fixed city prefix, a space and the area sent by the server.
        assertEquals("北京市 " + event.getArea(), text(detail, R.id.tv_detail_position));
        assertEquals("朝阳公园南门", text(detail, R.id.tv_detail_address));
        // The time range is formatted by TimeUtils.getTimeTamp, so the expected text comes from
        // the same call on the server's start and end.
        assertEquals(TimeUtils.getTimeTamp(event.getStime(), event.getEtime()), text(detail, R.id.tv_detail_time));
        assertEquals("0积分", text(detail, R.id.tv_detail_price));
        assertEquals(event.getCate(), text(detail, R.id.tv_detail_topic));
        assertEquals("2人", text(detail, R.id.tv_detail_members));
        assertEquals("评论(7)", text(detail, R.id.tv_detail_comment_count));
        // The current user is already enrolled in event 1, so the apply button shows the enrolled
        // text and is disabled.
        assertEquals("已报名", text(detail, R.id.tv_detail_apply));
        assertFalse(detail.findViewById(R.id.tv_detail_apply).isEnabled());

        // The description is rendered as HTML into a WebView through loadDataWithBaseURL; the
        // shadow keeps the last data passed.
        String page = shadowOf((WebView) detail.findViewById(R.id.tv_detail_desc)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<p>周末城市徒步</p>"));
        // the first five comments under the header
        android.widget.ListView comments = (android.widget.ListView) detail.findViewById(R.id.pull_refresh_list)
                .findViewById(android.R.id.list);
        // The label counts 7 comments, but only the first five are loaded below the header.
        assertEquals(5, comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());

        // Advancing the main looper clock by 300 ms runs delayed work posted to it before the
        // image and member lists are checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView images = (RecyclerView) detail.findViewById(R.id.rv_image_group);
        assertEquals(3, images.getAdapter().getItemCount());
        assertNotNull(detail.findViewById(R.id.img_vedio));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_detail_members)).getAdapter().getItemCount());
    }

    @Test
    public void applyButtonShowsEndedOrPlacesLeft() {
        // Event 3 has ended; event 4 is still open and shows 8 places left with the button
        // enabled.
        assertEquals("活动已结束", text(open("3"), R.id.tv_detail_apply));
        EventDetailActivity open = open("4");
        assertEquals("立即报名(剩余8个名额)", text(open, R.id.tv_detail_apply));
        assertTrue(open.findViewById(R.id.tv_detail_apply).isEnabled());
    }

    @Test
    public void followThenUnfollowFlipsTheServersStar() {
        EventDetailActivity detail = open("4");
        assertEquals("关注活动", text(detail, R.id.tv_detail_attention));
        detail.findViewById(R.id.btn_detail_attention).performClick();
        waitUntil(() -> text(detail, R.id.tv_detail_attention).equals("已关注"));
        // After each tap the server's star flag is read again, so the test proves the request
        // reached the server, not just the label.
        assertTrue(serverDetail("4").getStar());

        detail.findViewById(R.id.btn_detail_attention).performClick();
        waitUntil(() -> text(detail, R.id.tv_detail_attention).equals("关注活动"));
        assertFalse(serverDetail("4").getStar());
    }

    @Test
    public void deleteFromTheActionMenuRemovesTheEventAndCloses() {
        EventDetailActivity detail = open("2");
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // The my_medal item opens a popup menu; child 1 of its content view is the delete entry.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.my_medal, 0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        StubServerRule.Result gone = new StubServerRule.Result();
        new Api.Events().getEventDetail("2", gone);
        // Once the event is deleted, the server answers a request for event 2 with an error.
        gone.awaitError();
    }

    @Test
    public void detailOpensCommentsPlaceMembersProfilePhotoVideoAndFees() {
        EventDetailActivity detail = open("1");
        detail.findViewById(R.id.btn_detail_comment).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(EventDetailCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("eid"));

        detail.findViewById(R.id.rl_detail_place).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityLocation.class.getName(), next.getComponent().getClassName());
        assertEquals("朝阳公园南门", next.getStringExtra("address"));
        // The coordinates travel as string extras, so getStringExtra is used for latitude.
        assertNotNull(next.getStringExtra("latitude"));

        detail.findViewById(R.id.rl_detail_members).performClick();
        assertEquals(EventDetailAllMemberActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView members = (RecyclerView) detail.findViewById(R.id.rv_detail_members);
        // getChildAt only works after layout, which the idle step above allows; member child 1
        // carries uid 3.
        members.getChildAt(1).findViewById(R.id.iv_member_face).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityUserInfo_2.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("uid", 0));

        RecyclerView images = (RecyclerView) detail.findViewById(R.id.rv_image_group);
        images.getChildAt(2).findViewById(R.id.iv_event_big_image).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityViewPager.class.getName(), next.getComponent().getClassName());
        // Tapping image 2 passes its index and all three photos, so the viewer can open at that
        // image.
        assertEquals(2, next.getIntExtra("index", -1));
        assertEquals(3, next.getParcelableArrayListExtra("photolist").size());

        ((View) detail.findViewById(R.id.img_vedio).getParent()).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityVideoDetail.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith(server.getUrl()));

        EventDetailActivity paid = open("4");
        // Event 4 has a fee, so its price row opens a popup holding the fee description.
        paid.findViewById(R.id.rl_detail_price).performClick();
        View fees = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("报名费用于餐饮", ((TextView) fees.findViewById(R.id.tv_common_dialog_message)).getText().toString());
    }

    @Test
    public void placeAndPriceRowsOpenNothingWhileNoDetailIsIn() {
        // Event 99 is unknown to the server, which the screen reports with the "活动不存在" toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("eid", "99").putExtra("cast", "0");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        waitUntil(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.rl_detail_place).performClick();
        detail.findViewById(R.id.rl_detail_price).performClick();
        // With no detail loaded, the place and price rows start no activity and show no popup.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
