/*
 * Lists events in a pull-to-refresh list, showing either a search by keyword, dates and region or
 * a nearby list, switched by the nearbyMode flag. The nested loader's loadPage copies its response
 * handler into the fragment. It then calls searchEvents with the stored parameters, or
 * loadNearbyEvents. parseEvents turns a reply string into ModelEventDetail items. onResume calls
 * loadPage on every resume, repeating the last mode and search, and a tap opens
 * EventDetailActivity with the event's id and price.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.adapter.EventListAdapter;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.thinksnsbase.base.BaseListAdapter;
import com.quareto.sociax.thinksnsbase.base.BaseListFragment;
import com.quareto.sociax.thinksnsbase.base.BaseListLoader;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;
import com.quareto.sociax.thinksnsbase.bean.ListData;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends BaseListFragment<ModelEventDetail> {
    String cachedText = "";
    private String noDataText = "";//无数据时显示
    //参数
    private String keyword;
    private String startDate;
    private String endDate;
    private String province;
    private String city;

    private boolean nearbyMode;

    /**
     * searchEvents and loadNearbyEvents pass this field to the API, so loadPage needs to have run
     * before either of them sends a request.
     */
    AsyncHttpResponseHandler responseHandler;

    @Override
    protected BaseListAdapter createAdapter() {
        return new EventListAdapter(getActivity());
    }

    @Override
    protected void onPreInit() {
        pageLoader = new EventListLoader(getActivity(), this);
        pageLoader.setCacheKey("event_list");
    }

    //不需要自动获取数据
    @Override
    protected boolean isLoadable() {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    private class EventListLoader extends BaseListLoader<ModelEventDetail> {

        public EventListLoader(Context context, ListLoadCallback callback) {
            super(context, callback);
            loadFromCache = false;
        }

        @Override
        public ListData<ModelEventDetail> parseEvents(String result) {
            Log.v("Event", "result" + result);
            ListData<ModelEventDetail> res = new ListData<>();

            try {
                JSONObject json = new JSONObject(result);
                JSONArray arr = json.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    res.add(new ModelEventDetail(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();


                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        res.add(new ModelEventDetail(array.getJSONObject(i)));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


            }

            Log.v("Event", "parse list:" + res.size());

            return res;
        }

        @Override
        protected ListData<ModelEventDetail> castData(Serializable serializable) {
            return (ListData<ModelEventDetail>) serializable;
        }

        @Override
        public String getCacheKey() {
            return "event_list";
        }


        @Override
        public void onError(String msg) {
        }

        /**
         * 加载数据
         */
        @Override
        public void loadPage() {
            System.out.println(" 加载活动列表");
            // Publishes the loader's handler so the fragment's request methods can pass it on.
            EventListFragment.this.responseHandler = responseHandler;

            // nearbyMode was set by whichever of searchEvents or loadNearbyEvents ran last, so a
            // reload repeats that kind of request.
            if (nearbyMode) {
                loadNearbyEvents();
            } else {
                searchEvents(keyword, startDate, endDate, province, city);
            }
        }
    }

    @Override
    public void onDataLoaded(ListData<ModelEventDetail> ld) {
        // A null list shows the error layout with noDataText instead of going to the base handler.
        if (ld == null) {
            emptyLayout.setErrorType(1);
            emptyLayout.showTvNoData(noDataText);
        } else {
            super.onDataLoaded(ld);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Looks the item up by row id rather than position. When that yields no item, the tap does
        // nothing.
        ModelEventDetail eventInfo = adapter.getItemData((int) id);
        if (eventInfo != null) {
            Intent intent = new Intent(getActivity(), EventDetailActivity.class);
            Bundle data = new Bundle();
            data.putString("eid", eventInfo.getEid());
            data.putString("cast", eventInfo.getPrice());
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    /**
     * 查询活动
     *
     * @param k  关键字
     * @param st 开始日期
     * @param et 结束日期
     * @param pc 省份代码
     * @param cc 城市代码
     */
    public void searchEvents(String k, String st, String et, String pc, String cc) {

        // The parameters are stored so later loadPage calls, such as the one in onResume, repeat
        // this search.
        this.keyword = k;
        this.startDate = st;
        this.endDate = et;
        this.province = pc;
        this.city = cc;

        nearbyMode = false;
        // 新的查询从第一页开始, so its results replace the list
        pageLoader.setCurrentPage(0);

        Api.Events api = new Api.Events();
        api.searchEvents(k, st, et, pc, cc, responseHandler);
    }

    public void loadNearbyEvents() {
        // Setting nearby mode makes later reloads fetch this list again rather than the stored
        // search.
        nearbyMode = true;
        pageLoader.setCurrentPage(0);

        Api.Events api = new Api.Events();
        api.getEvents(10, responseHandler);
    }


    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume()");
        // Every resume reloads with the current mode and the stored search terms.
        if (pageLoader != null) {
            pageLoader.loadPage();
        }
    }
}
