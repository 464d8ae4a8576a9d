/*
 * Tests the company list screen and the details screen opened from a row, against the
 * StubServerRule server. Company names are read from the adapter rows, with header and footer
 * views skipped, and compared in order with the expected arrays. The tests cover a keyword search,
 * filtering through the category popup, and every field and badge on the details screen. The last
 * test covers the ask button, which opens a chat, shows a permission toast, or shows a
 * network-error toast when the server is stopped.
 */
package com.quareto.sociax.t4.android.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;
import com.quareto.tschat.chat.ActivityChat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The company list and search, the category filter, details, message the owner. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The full first page in the order the list shows it; tests that clear a filter expect it
     * back.
     */
    private static final String[] ALL = {"明远文化传媒有限公司", "磊石教育咨询有限公司", "磊石网络科技有限公司",
            "川香餐饮管理有限公司", "晓行户外用品有限公司"};

    private ActivityEnterprise list;

    /** opens the list as the home screen does (no extras) and waits for the first page */
    private void openList() {
        // Built with no extras, so the list loads unfiltered.
        list = Robolectric.buildActivity(ActivityEnterprise.class).setup().get();
        waitForNames(ALL);
    }

    private ListView listView() {
        // The pull-to-refresh view wraps a ListView with the standard android list id.
        return (ListView) list.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
    }

    private void waitForNames(String... names) {
        // Polls until the rows match exactly, in order and in count, so both extra and missing
        // rows fail.
        waitUntil(() -> Arrays.equals(names, names()));
    }

    private String[] names() {
        ListView lv = listView();
        // The item count is the adapter total minus the header and footer views the ListView adds.
        String[] names = new String[lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount()];
        for (int i = 0; i < names.length; i++) {
            // Each row is inflated fresh from the adapter at its position after the headers, so
            // rows that are not on screen are still read.
            View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
            names[i] = text(row, R.id.enterprise_item_name);
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** taps the row of that company; the details screen it starts, once filled */
    private ActivityEnterpriseDetails openDetails(String name) {
        // Converts the row's index among names into a ListView position by adding the header
        // count.
        int position = listView().getHeaderViewsCount() + Arrays.asList(names()).indexOf(name);
        listView().performItemClick(null, position, listView().getItemIdAtPosition(position));
        // The row tap only starts an intent; the test then builds the details activity from that
        // intent itself.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityEnterpriseDetails.class.getName(), next.getComponent().getClassName());
        ActivityEnterpriseDetails details = Robolectric.buildActivity(ActivityEnterpriseDetails.class, next).setup().get();
        // Details load asynchronously; a non-empty owner field means the data has arrived.
        waitUntil(() -> text(details, R.id.enterprise_details_owner).length() > 0);
        return details;
    }

    @Test
    public void keywordListsOnlyMatchesAndARowOpensItsDetails() {
        openList();
        EditText input = (EditText) list.findViewById(R.id.input_search_query);
        input.setText("磊石");
        // The search is triggered by the keyboard's search action, not by typing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForNames("磊石教育咨询有限公司", "磊石网络科技有限公司");

        ActivityEnterpriseDetails details = openDetails("磊石网络科技有限公司");
        assertEquals("磊石网络科技有限公司", text(details, R.id.enterprise_details_name));
    }

    @Test
    public void categoryPopupStartsWithAllAndFiltersTheList() {
        openList();
        Toolbar toolbar = (Toolbar) list.findViewById(R.id.toolbar);
        // Runs the toolbar menu action that opens the category popup.
        toolbar.getMenu().performIdentifierAction(R.id.my_enterprise, 0);
        ViewGroup items = (ViewGroup) ((ScrollView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        // Six entries: "全部" first, then the categories loaded from the server.
        waitUntil(() -> items.getChildCount() == 6);
        assertEquals("全部", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("互联网", ((TextView) items.getChildAt(2)).getText().toString());

        items.getChildAt(2).performClick();
        waitForNames("磊石网络科技有限公司");
        toolbar.getMenu().performIdentifierAction(R.id.my_enterprise, 0);
        // The popup is opened again from the menu; the same items view is reused, so index 0
        // chooses "全部" and brings back the full list.
        items.getChildAt(0).performClick();
        waitForNames(ALL);
    }

    @Test
    public void detailsShowEveryFieldWithVerifiedAndRecommendBadges() {
        openList();
        ActivityEnterpriseDetails details = openDetails("明远文化传媒有限公司");
        assertEquals("明远文化传媒有限公司", text(details, R.id.enterprise_details_name));
        assertEquals("已认证", text(details, R.id.enterprise_details_identification));
        assertEquals(R.drawable.company_verified, badge(details));
        assertEquals("地址：广东省深圳市南山区科技园路 1 号", text(details, R.id.enterprise_details_address1));
        assertEquals("广东省深圳市南山区科技园路 1 号", text(details, R.id.enterprise_details_address));
        assertEquals("专注城市文化活动的策划与传播。", text(details, R.id.enterprise_details_info));
        assertEquals("21-50人", text(details, R.id.enterprise_details_scale));
        assertEquals("活动策划、品牌传播", text(details, R.id.enterprise_details_business));
        assertEquals("13800000003", text(details, R.id.enterprise_details_tel));
        assertEquals("hello@mingyuan.example", text(details, R.id.enterprise_details_email));
        assertEquals("陈明", text(details, R.id.enterprise_details_owner));
        assertEquals(View.VISIBLE, details.findViewById(R.id.enterprise_details_recommend_btn).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.enterprise_details_ask).getVisibility());

        // one's own company, submitted and not verified yet: no badge, no ask button
        ActivityEnterpriseDetails mine = openDetails("晓行户外用品有限公司");
        assertEquals("未认证", text(mine, R.id.enterprise_details_identification));
        assertEquals(R.drawable.company_unverified, badge(mine));
        assertEquals(View.GONE, mine.findViewById(R.id.enterprise_details_recommend_btn).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.enterprise_details_ask).getVisibility());
    }

    private static int badge(Activity details) {
        Drawable left = ((TextView) details.findViewById(R.id.enterprise_details_identification)).getCompoundDrawables()[0];
        // Compares the left compound drawable by the resource id it was created from, which
        // Robolectric records.
        return shadowOf(left).getCreatedFromResId();
    }

    @Test
    public void askOpensTheChatWithTheOwnerWhenPermittedElseToasts() {
        openList();
        openDetails("明远文化传媒有限公司").findViewById(R.id.enterprise_details_ask).performClick();
        // The chat starts only after an asynchronous check, so the test polls until an activity
        // has been started.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the owner's uid taken from the details, and the chat screen shows
        // the owner's name as its title.
        assertEquals(3, chat.getIntExtra("uid", 0));
        assertEquals("陈明", Robolectric.buildActivity(ActivityChat.class, chat).setup().get().getTitle().toString());

        openDetails("磊石网络科技有限公司").findViewById(R.id.enterprise_details_ask).performClick();
        waitUntil(() -> "您没有权限给TA发私信".equals(ShadowToast.getTextOfLatestToast()));
        // A refused check starts nothing and closes the loading dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the server can't be reached: an error toast, and the loading dialog closes
        ActivityEnterpriseDetails details = openDetails("明远文化传媒有限公司");
        // Stopped after the details loaded, so only the ask request fails.
        server.stop();
        details.findViewById(R.id.enterprise_details_ask).performClick();
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
