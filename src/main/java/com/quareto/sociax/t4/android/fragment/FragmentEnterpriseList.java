/*
 * Shows a paged list of enterprises filtered by a keyword and a classification id, and opens a
 * details screen for the tapped row. The base list fragment gets its adapter from createAdapter
 * and its loader from onPreInit. The inner loader reads the outer fragment's keyword and
 * classifyId each time loadPage runs. Changing either filter through searchEnterprise or
 * filterByClassify and then calling reload therefore sends the new pair with the next request.
 * Replies are parsed from their data array into ModelEnterprise rows.
 */
package com.quareto.sociax.t4.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.EnterpriseAdapter;
import com.quareto.sociax.t4.android.enterprise.ActivityEnterpriseDetails;
import com.quareto.sociax.t4.model.ModelEnterprise;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;
import com.quareto.sociax.thinksnsbase.base.BaseListFragment;
import com.quareto.sociax.thinksnsbase.base.BaseListLoader;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;
import com.quareto.sociax.thinksnsbase.bean.ListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 企业列表：按关键字和分类查询，分页加载；点一行打开企业详情
 */
public class FragmentEnterpriseList extends BaseListFragment<ModelEnterprise> {

    /**
     * Starts empty, so the first automatic load sends an empty keyword together with the empty
     * classification.
     */
    private String keyword = "";
    /** "" = 全部 */
    private String classifyId = "";

    @Override
    protected BaseListAdapter<ModelEnterprise> createAdapter() {
        return new EnterpriseAdapter(getActivity());
    }

    @Override
    protected void onPreInit() {
        pageLoader = new EnterpriseListLoader(getActivity(), this);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /** 按名称搜索（分类不变），从第一页开始 */
    public void searchEnterprise(String keyword) {
        this.keyword = keyword;
        reload();
    }

    /** 按分类过滤（关键字不变），"" = 全部 */
    public void filterByClassify(String classifyId) {
        this.classifyId = classifyId;
        reload();
    }

    private void reload() {
        // Pages are counted from zero here, and loadPage adds one before sending, so resetting to
        // 0 asks the server for page 1.
        pageLoader.setCurrentPage(0);
        loadState = 1;
        pageLoader.requestData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up by the row id, not the position argument, and that same id is
        // passed on as the position extra.
        ModelEnterprise enterprise = adapter.getItemData((int) id);
        if (enterprise != null) {
            Intent intent = new Intent(getActivity(), ActivityEnterpriseDetails.class);
            Bundle data = new Bundle();
            data.putInt("position", (int) id);
            data.putSerializable("enterprise", enterprise);
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    private class EnterpriseListLoader extends BaseListLoader<ModelEnterprise> {

        EnterpriseListLoader(Context context, ListLoadCallback<ModelEnterprise> callback) {
            super(context, callback);
            loadFromCache = false;
        }

        @Override
        public void loadPage() {
            // The page number is one-based on the wire: current page 0 is sent as 1 and page 2 as
            // 3, with the size taken from getPageSize.
            new Api.EnterpriseApi().getEnterprises(keyword, classifyId, getCurrentPage() + 1, getPageSize(),
                    responseHandler);
        }

        @Override
        public ListData<ModelEnterprise> parseEvents(String result) {
            ListData<ModelEnterprise> list = new ListData<>();
            try {
                // If the reply has no data array, getJSONArray throws and the list comes back
                // empty.
                JSONArray rows = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < rows.length(); i++) {
                    list.add(new ModelEnterprise(rows.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // On a bad row the rows parsed before it are kept and the rest are dropped.
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected ListData<ModelEnterprise> castData(Serializable serializable) {
            // Unchecked cast; whatever Serializable the base loader hands over must already be a
            // ListData of ModelEnterprise.
            return (ListData<ModelEnterprise>) serializable;
        }
    }
}
