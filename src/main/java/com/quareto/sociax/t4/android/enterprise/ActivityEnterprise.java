/*
 * Shows the enterprise list screen. A FragmentEnterpriseList fills the content area, the search
 * box sends its text to that fragment, and a toolbar menu item opens a ClassifyPopup whose
 * selection filters the fragment by classify id. onCreate builds the search views, toolbar,
 * fragment and popup before it asks the server for the classifies, because the request callback
 * writes into popupWindow and adapter, and the listeners call into listFragment. The popup gets
 * its items only when that request succeeds.
 */
package com.quareto.sociax.t4.android.enterprise;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.ClassifyAdapter;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentEnterpriseList;
import com.quareto.sociax.t4.android.widget.ClassifyItem;
import com.quareto.sociax.t4.android.widget.ClassifyPopup;
import com.quareto.sociax.t4.model.ModelCompanyClassify;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** 企业列表
 */
public class ActivityEnterprise extends QuaretoAbscractActivity {

    private EditText searchInput;
    private TextView searchHint;
    private LinearLayout outLayout;
    private ClassifyPopup popupWindow;
    ArrayList<String> classifyNames = new ArrayList<>();
    ArrayList<ModelCompanyClassify> classifies = new ArrayList<>();
    ClassifyAdapter adapter;
    private Toolbar toolbar;
    private View enterpriseView;
    private FragmentEnterpriseList listFragment;
    /**
     * Receives the classifies as a JSONArray. It first adds an item titled 全部 with an empty id,
     * then one item per entry with that entry's title and its company_classify_id turned into a
     * string, so an id of 7 becomes "7". A JSONException stops the loop, and the items added
     * before it stay in the popup.
     */
    final AppSettings.RequestCallback classifyCallback = new AppSettings.RequestCallback() {
        @Override
        public void onSuccess(Object dataSource) {
            JSONArray datas = (JSONArray) dataSource;

            try {
                popupWindow.addItem(new ClassifyItem(Api.context,"全部",""));
                for (int i = 0; i < datas.length(); i++) {
                    new ModelCompanyClassify(datas.getJSONObject(i));

                    popupWindow.addItem(new ClassifyItem(Api.context,datas.getJSONObject(i).getString("title"),datas.getJSONObject(i).getInt("company_classify_id") + ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }

        // A failed request adds nothing, so the popup stays without items.
        @Override
        public void onError(Object errorMsg) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enterprise;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSearchViews();
        initToolbar();
        initFragment();
        initPopupAndAdapter();

        // Issued last because its callback uses popupWindow and adapter, which initPopupAndAdapter
        // has just created.
        new Api.EnterpriseApi().getClassifies(classifyCallback);
    }

    private void initSearchViews() {
        searchInput = (EditText) findViewById(R.id.input_search_query);
        searchHint = (TextView) findViewById(R.id.input_search_hint);
        outLayout = (LinearLayout) findViewById(R.id.out_layout);
        // The hint depends only on focus, not on content: it is hidden while the input is focused
        // and shown again whenever focus leaves, even if text was typed.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    searchHint.setVisibility(View.GONE);
                else
                    searchHint.setVisibility(View.VISIBLE);
            }
        });

        // Any editor action, whatever its actionId, searches with the current text and hides the
        // keyboard; returning true consumes the action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                listFragment.searchEnterprise(searchInput.getText().toString());
                SociaxUIUtils.hideSoftKeyboard(ActivityEnterprise.this,searchInput);
                return true;
            }
        });
    }

    private void initPopupAndAdapter() {
        popupWindow = new ClassifyPopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        adapter = new ClassifyAdapter(this, classifyNames);
        // The chosen item's classify id is passed to the fragment as a string, so the 全部 item
        // sends an empty id.
        popupWindow.setSelectListener(new ClassifyPopup.ClassifySelectListener() {
            @Override
            public void onSelect(ClassifyItem item,int position) {
                listFragment.filterByClassify(item.classifyId + "");
            }
        });
    }

    private void initFragment() {
        // listFragment is assigned before the transaction, so the search and filter listeners
        // always hold a reference to it.
        listFragment = new FragmentEnterpriseList();
        fragmentTransaction.add(R.id.ll_content,listFragment);
        fragmentTransaction.commit();
    }

    /**
     * Only the my_enterprise item has an action, which shows the classify popup against
     * enterpriseView; every click is reported as handled.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.my_enterprise:
                    popupWindow.showPopup(enterpriseView);

                    break;
            }
            return true;
        }
    };


    private void initToolbar() {
        enterpriseView = (View) findViewById(R.id.enterprise_v);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked, and the visible title 企业 is set on the separate
        // title TextView inside the toolbar.
        toolbar.setTitle("");
        openOptionsMenu();
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        final TextView textView = (TextView)  toolbar.findViewById(R.id.title);
        textView.setText("企业");
        initToolbarNavigation(toolbar, R.drawable.img_back);

        toolbar.setOnMenuItemClickListener(menuItemListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.enterprise_menu, menu);
        return true;
    }

    @Override
    public String getPageTitle() {
        return null;
    }
}
