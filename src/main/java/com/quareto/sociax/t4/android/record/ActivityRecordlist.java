/*
 * Builds a record list screen with a search box, a toolbar and a pop-up list of classifies.
 * onCreate sets up the search view, the toolbar and the title, then adds the list fragment into
 * ll_content and creates the classify popup. Last, it requests the classifies, and the callback
 * fills the popup. Pressing the keyboard's GO action sends the typed text to the fragment's
 * searchRecords, and choosing a popup entry sets the fragment's classify id and reloads the list.
 * Both listeners call into recordListFragment, and the callback calls into classifyPopup and
 * classifyAdapter, so onCreate assigns all three before any of them can fire.
 */
package com.quareto.sociax.t4.android.record;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.ClassifyAdapter;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentRecordListNew;
import com.quareto.sociax.t4.android.widget.ClassifyItem;
import com.quareto.sociax.t4.android.widget.ClassifyPopup;
import com.quareto.sociax.t4.model.ModelRecordVoiceClassify;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityRecordlist extends QuaretoAbscractActivity {

    private FragmentRecordListNew recordListFragment;
    private Toolbar toolbar;
    private EditText searchInput;
    private TextView searchHint;
    private ClassifyPopup classifyPopup;
    private ArrayList<String> classifyTitles = new ArrayList<>();
    private ClassifyAdapter classifyAdapter;
    private boolean hasLoaded = true;
    private View recordListView;

    /**
     * On success the result is cast to a JSONArray of objects that each carry "title" and
     * "feed_voice_classify_id"; onError does nothing, so a failed request leaves the popup with no
     * entries.
     */
    final AppSettings.RequestCallback classifyCallback = new AppSettings.RequestCallback() {

        @Override
        public void onError(Object errorMsg) {

        }

        @Override
        public void onSuccess(Object object) {
            JSONArray data = (JSONArray) object;
            try {
                // This entry is added first, before any server item, and carries an empty id, so
                // choosing it hands "" to the fragment's setClassifyId.
                classifyPopup.addItem(new ClassifyItem(Api.context, "全部", ""));
                for (int i = 0; i < data.length(); i++) {
                    ModelRecordVoiceClassify classify = new ModelRecordVoiceClassify(data.getJSONObject(i));
                    // The integer id becomes a string by concatenation, so 7 becomes "7". If item
                    // i fails to parse, the JSONException ends the loop, and the entries added
                    // before it stay in the popup.
                    classifyPopup.addItem(new ClassifyItem(Api.context, data.getJSONObject(i).getString("title"),
                            data.getJSONObject(i).getInt("feed_voice_classify_id") +""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after a parse failure too, so the adapter is told about whatever entries
            // were added.
            classifyAdapter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // + enterprise title layout
        {
            // These listeners only reach recordListFragment when they fire later, and the field is
            // assigned a few lines below in showRecordFragment.
            initSearchView();
            initToolbar();
            setupTitleBar(this, true, "语音");
        }


        // The fragment has to exist before the popup's select listener or the search action can
        // call into it.
        showRecordFragment();

        // + initialize classify list view
        initClassifyList();

        // + Get record classifies
        Api.RecordClassifyApi api = new Api.RecordClassifyApi();
        // The request is sent after initClassifyList, so classifyPopup and classifyAdapter are
        // already set when the callback runs.
        api.requestClassifies(classifyCallback);
    }

    private void initSearchView() {
        searchInput = (EditText) findViewById(R.id.input_search_query);
        searchHint = (TextView) findViewById(R.id.input_search_hint);

        // Make search hint disappear while the input area has focus.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchHint.setVisibility(View.GONE);
                } else {
                    searchHint.setVisibility(View.VISIBLE);
                }
            }
        });
        // Edit view listener
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are still consumed by the true returned below.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    SociaxUIUtils.hideSoftKeyboard(ActivityRecordlist.this, searchInput);
                    // The text is read before the next line clears the box, so the fragment gets
                    // the typed query; an empty box sends "".
                    recordListFragment.searchRecords(searchInput.getText().toString());
                    searchInput.setText("");
                    // Clearing focus fires the focus listener above, which shows the hint again.
                    searchInput.clearFocus();
                }
                return true;
            }
        });
    }

    private void showRecordFragment() {
        // + 初始化主页Fragment
        recordListFragment = new FragmentRecordListNew();
        // The transaction adds the fragment to the ll_content container and is committed at once.
        fragmentTransaction.add(R.id.ll_content, recordListFragment);
        fragmentTransaction.commit();

    }

    /**
     * 初始化标题栏
     * Initialize title layout, perform menu button event.
     */
    private void initToolbar() {
        recordListView = findViewById(R.id.record_list_v);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        openOptionsMenu();
        // With the toolbar set as the action bar, the menu inflated in onCreateOptionsMenu appears
        // on it.
        setSupportActionBar(toolbar);
        // Making back arrow button not to be displayed.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Setting title
        TextView myTitle = (TextView) toolbar.findViewById(R.id.title);
        // This sets the toolbar's own title view, while onCreate passes "语音" to setupTitleBar.
        myTitle.setText("企业");
        // Setting navigation button
        initToolbarNavigation(toolbar, R.drawable.img_back);
        // Setting menu item event
        toolbar.setOnMenuItemClickListener(menuItemListener);

    }

    private void initClassifyList() {
        // Both sizes are WRAP_CONTENT, so the popup sizes itself to its entries.
        classifyPopup = new ClassifyPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        classifyAdapter = new ClassifyAdapter(this, classifyTitles);

        // Selecting an item hands its id to the fragment and reloads the list.
        classifyPopup.setSelectListener(new ClassifyPopup.ClassifySelectListener() {
            @Override
            public void onSelect(ClassifyItem classifyItem, int position) {
                // 选中后改变当前分类
                recordListFragment.setClassifyId(classifyItem.classifyId);
                recordListFragment.refreshList();
            }
        });
    }

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.my_enterprise:
                    // The popup is anchored to the record_list_v view that initToolbar looked up.
                    classifyPopup.showPopup(recordListView);
                    break;
            }
            // Every item click is reported as handled, including items other than my_enterprise.
            return true;
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.enterprise_menu, menu);
        return true;
    }

    @Override
    public String getPageTitle() {
        // No page title is given here; the visible titles come from the toolbar and setupTitleBar.
        return null;
    }

    /**
     * 初始化布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_list;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




}
