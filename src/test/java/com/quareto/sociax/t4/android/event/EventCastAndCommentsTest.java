/*
 * Checks two event screens under Robolectric: the fee entry, which hands the fee and its
 * description back to the caller as an activity result, and the event-comment notification list,
 * which loads pages from the StubServerRule server and sends taps on different parts of a row to
 * different screens. Rows are built by calling the adapter's getView directly, offset by the
 * header count, so each check sees data rows only.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.sociax.t4.android.user.ActivityUserInfo_2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fee entry and the event-comment notifications. */
@RunWith(RobolectricTestRunner.class)
public class EventCastAndCommentsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void feeEntrySavesCastAndDetail() {
        EventCastActivity cast = Robolectric.buildActivity(EventCastActivity.class).setup().get();
        ((EditText) cast.findViewById(R.id.event_cast_et)).setText("30");
        ((EditText) cast.findViewById(R.id.event_cast_detail_et)).setText(" 含午餐 ");
        // performIdentifierAction runs the save_event item as a tap would and returns true only
        // when the item was handled.
        assertTrue(((Toolbar) cast.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_event, 0));
        assertTrue(cast.isFinishing());
        // The result code is 1230, and the description comes back exactly as typed, surrounding
        // spaces included, so nothing is trimmed.
        assertEquals(1230, shadowOf(cast).getResultCode());
        Intent result = shadowOf(cast).getResultIntent();
        assertEquals("30", result.getStringExtra("cast"));
        assertEquals(" 含午餐 ", result.getStringExtra("cast_detail"));
    }

    private static View row(ListView list, int i) {
        // Each call builds a fresh view, so clicks on it run the listeners the adapter binds in
        // getView.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsLoadPageOnAndOpenCommentEventAndProfile() {
        EventCommentActivity comments = Robolectric.buildActivity(EventCommentActivity.class).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        // The first page holds five comments; header and footer views are left out of the count.
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
        View first = row(list, 0);
        assertEquals("已报名，谢谢组织", text(first, R.id.tv_weibo_content));
        assertEquals("摄影入门讲座", text(first, R.id.tv_weibocontent));

        // pull-up (what the list calls when pulled from its end): the next page starts after the last comment shown
        comments.onPullUpToRefresh(null);
        // The next page adds one comment, so six data rows follow and the new one is at index 5.
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6);
        assertEquals("讲座有录像吗？", text(row(list, 5), R.id.tv_weibo_content));

        // The row body opens the event's comment screen, the event title opens the detail, and the
        // avatar opens the profile with the uid as an int extra.
        first.performClick();
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(EventDetailCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("eid"));
        first.findViewById(R.id.tv_weibocontent).performClick();
        next = shadowOf(comments).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("eid"));
        first.findViewById(R.id.iv_weibo_user_head).performClick();
        next = shadowOf(comments).getNextStartedActivity();
        assertEquals(ActivityUserInfo_2.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("uid", 0));

        // 陈明 keeps his home private
        row(list, 3).findViewById(R.id.iv_weibo_user_head).performClick();
        // For that row the avatar starts no activity and only shows the no-permission tip.
        assertEquals(comments.getString(R.string.tip_no_oauth_to_other_home), ShadowToast.getTextOfLatestToast());
    }
}
