/*
 * Drives ActivityRecordlist through Robolectric against the data StubServerRule serves, reading
 * each post's text out of the pull-to-refresh list's adapter. The test waits for the full list,
 * filters through the toolbar's category popup and back to its first entry, then searches with the
 * keyboard's Go key. Every load is asynchronous, so each step waits through waitForContents before
 * the next action; screen is set only inside the test, so list and contents work only after setup.
 */
package com.quareto.sociax.t4.android.record;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.quareto.sociax.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The voice-record list (ActivityRecordlist + FragmentRecordListNew) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    /**
     * Being a JUnit rule, the server is set up anew around each test method.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private ActivityRecordlist screen;

    private ListView list() {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** the posts' texts, without the list's header and footer rows */
    private String[] contents() {
        ListView lv = list();
        // getCount includes header and footer rows, so they are subtracted. For example, one
        // header, four posts and one footer give 6 - 1 - 1 = 4 slots.
        String[] texts = new String[lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount()];
        for (int i = 0; i < texts.length; i++) {
            // Adapter positions start after the headers, so slot i is read at
            // getHeaderViewsCount() + i. Passing a null convertView builds a fresh row each time.
            texts[i] = ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv)
                    .findViewById(R.id.weibo_item_content)).getText().toString();
        }
        return texts;
    }

    private void waitForContents(String... texts) {
        // The whole arrays are compared in order, so an extra, missing or reordered post keeps the
        // wait going.
        waitUntil(() -> Arrays.equals(texts, contents()));
    }

    @Test
    public void listsVoicePostsSearchesAndFiltersByCategory() {
        screen = Robolectric.buildActivity(ActivityRecordlist.class).setup().get();
        waitForContents("我的第一段录音", "早安问候", "配音技巧大师课", "徒步路线讲解");

        // the category popup: 全部 first, then the server's categories
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.my_enterprise, 0);
        // The popup is the application's most recent PopupWindow. Its ScrollView holds one
        // ViewGroup whose children are the category rows.
        ViewGroup items = (ViewGroup) ((ScrollView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        // The categories arrive asynchronously, so the row count is polled rather than read once.
        waitUntil(() -> items.getChildCount() == 4);
        assertEquals("全部", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(1).performClick();   // 户外
        waitForContents("我的第一段录音", "徒步路线讲解");
        // The popup is opened again, and items, taken from the first opening, is clicked.
        toolbar.getMenu().performIdentifierAction(R.id.my_enterprise, 0);
        items.getChildAt(0).performClick();
        waitForContents("我的第一段录音", "早安问候", "配音技巧大师课", "徒步路线讲解");

        // search (the keyboard's Go key) by content or author
        EditText input = (EditText) screen.findViewById(R.id.input_search_query);
        input.setText("赵磊");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitForContents("早安问候", "配音技巧大师课");
        // After the search runs, the query field is expected to be empty.
        assertEquals("", input.getText().toString());
    }
}
