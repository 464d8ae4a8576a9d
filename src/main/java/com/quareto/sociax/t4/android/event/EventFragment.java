/*
 * Shows one of three personal event lists in a pull-to-refresh list, chosen by the integer type
 * passed to newInstance. initIntentData reads that type, loadData routes it to one of three API
 * calls, and each call's success handler parses the JSON reply into eventModel and hands its list
 * to the adapter. Loading starts from onResume while the fragment is the page the user sees, or
 * from setUserVisibleHint the first time it becomes visible; the loaded flag keeps the hint path
 * from loading twice. A tap opens EventDetailActivity with the tapped event's id and price, both
 * read from eventModel.
 */
package com.quareto.sociax.t4.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.t4.adapter.EventAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;
import com.quareto.sociax.t4.model.EventListModel;
import com.quareto.sociax.t4.util.AppLogger;
import com.quareto.sociax.thinksnsbase.network.ApiHttpClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends FragmentSociax {

    private EventAdapter adapter;
    private EventListModel eventModel;
    private PullToRefreshListView listView;
    private TextView emptyView;
    private int type;

    private static EventFragment instance;

    private int page = 1;

    /**
     * Type comes from newInstance's arguments, which a restored fragment keeps; any code other
     * than 1002, 1003 or 1004 makes loadData do nothing.
     */
    public EventFragment() {
    }

    /**
     * Puts the type in the arguments bundle so it is read back in initIntentData. It also stores
     * the newest fragment in the static instance field, replacing any earlier one there.
     */
    public static EventFragment newInstance(int type) {
        instance = new EventFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void initIntentData() {
        // Expects the bundle that newInstance sets. A missing "type" key reads as 0, which
        // loadData ignores.
        type = getArguments().getInt("type");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_event;
    }

    @Override
    public void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.event_fragment_list_lv);
        emptyView = (TextView) findViewById(R.id.no_data_tv);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                Bundle data = new Bundle();
                // The position counts the header row that the pull-to-refresh list puts above the
                // items, so the tap at position 1 maps to index 0 of eventModel's data. eventModel
                // holds whatever the latest non-empty reply parsed.
                data.putString("eid", "" + eventModel.getData().get(position - 1).getEid());
                data.putString("cast", eventModel.getData().get(position - 1).getPrice());
                intent.putExtras(data);
                startActivity(intent);

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, so the reload asks for the first page of
                // the current type.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }


        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume while the page is user-visible, so coming back to the screen
        // refreshes the list. Setting loaded stops setUserVisibleHint from starting a second load.
        if (getUserVisibleHint()) {
            loadData();
            loaded = true;
        }
    }

    @Override
    public void initAdapter() {
        adapter = new EventAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Only setUserVisibleHint reads this flag, so that its own load happens at most once per
     * fragment instance.
     */
    private boolean loaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is false until the fragment's view is attached and shown, so a hint that
        // arrives earlier loads nothing and onResume does the first load instead.
        if (isVisible()) {
            if (!loaded) {
                loadData();
                loaded = true;
            }
        }
    }

    //1002：我发布的，1003：我报名的，1004：我收藏的
    private void loadData() {
        switch (type) {
            case 1002:
                loadPost();
                break;
            case 1003:
                loadEnrollment();
                break;
            case 1004:
                loadStar();
                break;
            default:
                break;


        }

    }

    /**
     * Fetches the enrollment list for the current page. loadStar and loadPost below follow the
     * same steps with a different API call and log tag.
     */
    private void loadEnrollment() {
        Quareto.getInstance().getEventApi().getMyEnrollments(page, new ApiHttpClient.HttpResponseListener() {
            @Override
            public void onSuccess(Object data) {
                String json = (String) data;
                AppLogger.log("myEnrollment onSuccess " + json);
                int count = 0;//获得报名总数
                try {
                    JSONObject dataObj = new JSONObject(json);
                    // The reply must be a JSON object whose "count" is an integer. If parsing
                    // fails or the key is missing, the JSONException is caught, count stays 0, and
                    // the empty branch runs.
                    count = (Integer) dataObj.get("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With zero results it shows a short toast and the empty view, gives the adapter a
                // fresh empty list, and ends the refresh spinner.
                if (0 == count) {
                    Toast.makeText(getActivity(), "暂无相关数据", Toast.LENGTH_SHORT).show();
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.setData(new ArrayList<EventListModel.DataBean>());
                    listView.onRefreshComplete();
                } else {
                    emptyView.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // The whole reply is parsed a second time, with Gson into EventListModel. Its
                    // data list becomes the adapter's content and is what item taps index into.
                    eventModel = gson.fromJson(json, EventListModel.class);
                    adapter.setData(eventModel.getData());
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();

                }

            }

            @Override
            public void onError(Object data) {
                // On error the list keeps its old rows and only the refresh indicator is stopped.
                AppLogger.log("myEnrollment" + data);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Same steps as loadEnrollment, using getMyStars and its own log tag.
     */
    private void loadStar() {
        Quareto.getInstance().getEventApi().getMyStars(page, new ApiHttpClient.HttpResponseListener() {
            @Override
            public void onSuccess(Object data) {
                String json = (String) data;
                AppLogger.log("myStar onSuccess " + json);
                int count = 0;
                try {
                    JSONObject dataObj = new JSONObject(json);
                    count = (Integer) dataObj.get("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (0 == count) {
                    Toast.makeText(getActivity(), "暂无相关数据", Toast.LENGTH_SHORT).show();
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.setData(new ArrayList<EventListModel.DataBean>());
                    listView.onRefreshComplete();
                } else {
                    emptyView.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    eventModel = gson.fromJson(json, EventListModel.class);
                    adapter.setData(eventModel.getData());
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();

                }

            }

            @Override
            public void onError(Object data) {
                AppLogger.log("myStar" + data);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Same steps as loadEnrollment, using getMyPosts and its own log tag.
     */
    private void loadPost() {
        Quareto.getInstance().getEventApi().getMyPosts(page, new ApiHttpClient.HttpResponseListener() {
            @Override
            public void onSuccess(Object data) {
                String json = (String) data;
                AppLogger.log("myPost onSuccess " + json);
                int count = 0;
                try {
                    JSONObject dataObj = new JSONObject(json);
                    count = (Integer) dataObj.get("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (0 == count) {
                    Toast.makeText(getActivity(), "暂无相关数据", Toast.LENGTH_SHORT).show();
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.setData(new ArrayList<EventListModel.DataBean>());
                    listView.onRefreshComplete();

                } else {
                    emptyView.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    eventModel = gson.fromJson(json, EventListModel.class);
                    adapter.setData(eventModel.getData());
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();

                }

            }

            @Override
            public void onError(Object data) {
                AppLogger.log("myPost" + data);
                listView.onRefreshComplete();
            }
        });
    }
}
