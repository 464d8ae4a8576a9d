/*
 * Loads share lists for subclasses: loadData sends the request with resultHandler, which parses
 * the data array into ModelWeibo rows and hands them to the ListLoadCallback. After each non-empty
 * page, maxId becomes the last row's weibo id and page goes up by one; refreshData(false) resets
 * both. Replies arriving after the fragment is no longer added are dropped.
 */
package com.quareto.sociax.t4.android.weibolist;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.exception.WeiboDataInvalidException;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;
import com.quareto.sociax.thinksnsbase.bean.ListData;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享列表的加载：子类的 loadData() 发请求，回复交给 resultHandler，解析成 ListData<ModelWeibo>
 * 给 ListLoadCallback。按 max id 翻页（最后一条的 feed_id），getPage() 从 1 开始。
 */
public abstract class BaseWeiboList {

    protected Context context;
    protected ListLoadCallback<ModelWeibo> loadCallback;
    protected WeiboListViewClickListener viewClickListener;
    /**
     * Zero means no page has been loaded yet since creation or the last refreshData(false).
     */
    private int maxId = 0;
    private int page = 1;
    /**
     * Fixed page size that subclasses can read through getCount.
     */
    private final int count = 10;

    public BaseWeiboList(Context context, ListLoadCallback<ModelWeibo> loadCallback,
                         WeiboListViewClickListener viewClickListener) {
        this.context = context;
        this.loadCallback = loadCallback;
        this.viewClickListener = viewClickListener;
    }

    /** 请求下一页, answered to resultHandler */
    public abstract void loadData();

    /** isLoadMore false: 下次从第一页开始 (the subclass sends the request) */
    public void refreshData(boolean isLoadMore) {
        // Only resets the cursor; with true, nothing changes and the next loadData continues from
        // maxId and page.
        if (!isLoadMore) {
            maxId = 0;
            page = 1;
        }
    }

    /** 搜索的列表用 */
    public void setKeyword(String keyword) {
    }

    public int getMaxId() {
        return maxId;
    }

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    protected AsyncHttpResponseHandler resultHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            loadCallback.onLoadStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Drops the reply when the fragment is no longer added, so no callback reaches a
            // detached screen.
            if (!loadCallback.isFragmentAdded()) {
                return;
            }
            ListData<ModelWeibo> list = new ListData<>();
            try {
                JSONArray array = new JSONObject(new String(responseBody)).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new ModelWeibo(array.getJSONObject(i)));
                    } catch (WeiboDataInvalidException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // A missing data array or bad JSON is reported through onFailure with the original
                // status code, such as 200.
                onFailure(statusCode, headers, responseBody, e);
                return;
            }
            // An empty page leaves maxId and page unchanged, so the next request asks for the same
            // position again.
            if (!list.isEmpty()) {
                // Example: if the last row has weibo id 5031, the next request pages from 5031 and
                // page goes from 1 to 2.
                maxId = list.get(list.size() - 1).getWeiboId();
                page++;
            }
            loadCallback.onDataLoaded(list);
            loadCallback.onLoadComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (!loadCallback.isFragmentAdded()) {
                return;
            }
            // Example: a 500 reply reports "加载失败(500)", then completes the load.
            loadCallback.onLoadError("加载失败(" + statusCode + ")");
            loadCallback.onLoadComplete();
        }
    };
}
