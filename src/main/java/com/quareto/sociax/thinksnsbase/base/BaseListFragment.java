/*
 * Base list screen that wires a pull-to-refresh ListView, an EmptyLayout for loading, error and
 * empty states, a subclass-supplied adapter and a page loader, and receives the loader's results
 * through ListLoadCallback. A pull down, a tap on the empty layout or an auto-load resets the
 * loader to page 0 and requests data with loadState 1. A pull up continues from the adapter's max
 * id with loadState 2. Results reach onDataLoaded, which drops or replaces duplicates and picks
 * the adapter state and pull mode from the page size. onLoadComplete then returns loadState to 0.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quareto.sociax.thinksnsbase.R;
import com.quareto.sociax.thinksnsbase.activity.widget.EmptyLayout;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.fragment.BaseFragment;

/**
 * ListView基类
 * @param <T> T extends SociaxItem
 */
public abstract class BaseListFragment<T extends SociaxItem> extends BaseFragment
    implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener, ListLoadCallback<T> {

    protected PullToRefreshListView pullRefreshList;
    protected ListView listView;
    protected EmptyLayout emptyLayout;
    protected BaseListAdapter<T> adapter;
    /**
     * Not assigned here; subclasses must set it before any load, as initView, the refresh
     * callbacks and onDestroy call it directly.
     */
    protected BaseListLoader<T> pageLoader;
    /**
     * Empty-layout state saved in onDestroyView and reapplied after the view is rebuilt; -1 means
     * none saved.
     */
    protected int savedErrorType = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_refresh_listview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks run in this order around initView, so subclasses can prepare the loader before
        // views use it and adjust views afterwards.
        onPreInit();
        initView(view);
        onPostInit();
        onAfterViewSetup();
        initData();
    }

    protected void onPostInit() {
    }

    protected void onPreDestroy() {

    }

    protected void onPreInit() {
    }

    protected void onAfterViewSetup() {
    }

    @Override
    public void initView(View view) {
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        setRefreshMode(PullToRefreshBase.Mode.BOTH);
        setupPullRefresh();

        listView = pullRefreshList.getRefreshableView();
        initDivider();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);

        emptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the empty layout retries from the first page as a full refresh.
                pageLoader.setCurrentPage(0);
                loadState = 1;
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                pageLoader.requestData(true);
            }
        });

        // An adapter kept from an earlier view is reattached as is, without loading again.
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            adapter= createAdapter();
            listView.setAdapter(adapter);
            if (isLoadable()) {
                if (shouldAutoLoad()) {
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    loadState = 0;
                    pageLoader.requestData(true);
                } else {
                    // Without auto-load, the pull indicator is shown instead of the loading
                    // layout.
                    setRefreshing(true);
                }
            } else {
                emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
        }
        // Overrides the states set above with the one saved before the view was destroyed.
        if (savedErrorType != -1) {
            emptyLayout.setErrorType(savedErrorType);
        }
    }

    protected void onRefreshStart() {

    }

    public void setupPullRefresh() {
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("setOnRefreshListener","onPullDownToRefresh");
                // Ignores a pull while a refresh is running, so two first-page requests never
                // overlap.
                if (loadState == 1)
                    return;
                onRefreshStart();
                listView.setSelection(0);
                onRefreshReset();
                // Resets the cursor and page so the request starts from the first page.
                pageLoader.setMaxId(0);
                pageLoader.setCurrentPage(0);
                loadState = 1;
                pageLoader.requestData(true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("setOnRefreshListener","onPullUpToRefresh");
                // More data is requested only when the adapter state is 1 or 5; else the pull
                // ends at once. The adapter's max id marks where the next page starts.
                if (adapter.getState() == 1
                        || adapter.getState() == 5) {
                    pageLoader.setMaxId(adapter.getMaxId());
                    loadState = 2;
                    pageLoader.requestData(true);
                    adapter.onLoadMore();
                } else {
                    pullRefreshList.onRefreshComplete();
                }
            }
        });
    }

    protected boolean shouldAutoLoad() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Cancels the loader before subclass cleanup runs.
        pageLoader.cancel();
        onPreDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Saved here because the view and empty layout are rebuilt while the fragment, its adapter
        // and this field survive.
        savedErrorType = emptyLayout.getErrorState();
        super.onDestroyView();
    }

    protected void setRefreshMode(PullToRefreshBase.Mode mode) {
        pullRefreshList.setMode(mode);
    }

    protected void initDivider() {
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_ios)));
        // Height in pixels.
        listView.setDividerHeight(2);
    }

    protected boolean isLoadable() {
        return true;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (pullRefreshList != null) {
            if (isRefreshing) pullRefreshList.setRefreshing(true);
            else pullRefreshList.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Same guard and reset as the pull-down listener, but without the onRefreshStart hook.
        if (loadState == 1)
            return;
        listView.setSelection(0);
        onRefreshReset();
        pageLoader.setMaxId(0);
        pageLoader.setCurrentPage(0);
        loadState = 1;
        pageLoader.requestData(true);
    }

    public void onRefreshReset() {
    }

    public void stopRefreshing() {
        if (pullRefreshList != null) {
            // Only paged loaders end the pull indicator here.
            if (pageLoader.loadType == BaseListLoader.LOAD_TYPE_PAGED) {
                pullRefreshList.setEnabled(true);
                pullRefreshList.onRefreshComplete();
            }
        }
    }

    @Override
    public void onLoadComplete() {
        // Ends the pull indicator first, then marks the fragment idle (loadState 0) so new
        // refreshes are accepted.
        stopRefreshing();
        loadState = 0;
    }

    @Override
    public void onDataLoaded(ListData<T> list) {
        // Adapter state chosen below; it stays 4 when a first page comes back shorter than
        // pageSize.
        int loadState = 4;
        if (list == null) {
            list = new ListData<>();
        }
        // Unless the adapter is in state 2, set below after a short page past the first, both pull
        // directions are re-enabled before the checks below.
        if (adapter.getState() != 2) {
            pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        // Page 0 replaces the list, so old rows are dropped before merging.
        if (pageLoader.getCurrentPage()== 0) {
            adapter.clearData();
        }
        int pageSize = pageLoader.getPageSize();
        int curPage = pageLoader.getCurrentPage();
        if (pageLoader.loadType == BaseListLoader.LOAD_TYPE_PAGED) {
            // 是否还有更多数据
            if (adapter.getCount() + list.size() == 0) {
                loadState = 0;
            } else {
                if (list.size() < pageSize && curPage == 0) {
                    // 第一页如果不足一页就不显示底部显示上一页
                    pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else if (list.size() < pageSize && curPage > 0) {
                    pullRefreshList.onRefreshComplete();
                    pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    loadState = 2;
                } else {
                    loadState = 1;
                }
            }
            // Paged results replace matching rows in place; other loaders only drop items already
            // shown.
            mergeItems(list, false);
        } else {
            mergeItems(list, true);
            loadState = 1;
        }
        adapter.setState(loadState);
        adapter.addData(list);
        // Exactly one adapter row with state 1 shows the no-data layout or, when shouldShowEmpty
        // is false, resets the state to 0 and redraws.
        if (adapter.getCount() == 1) {
            if (loadState == 1) {
                if (shouldShowEmpty()) {
                    emptyLayout.setErrorType(EmptyLayout.NODATA);
                } else {
                    adapter.setState(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        System.out.println("mAdapter.getDataSize()=" + adapter.getDataSize() + ",data.size() =" + list.size());
        // Shows the no-data layout when neither the adapter nor this result holds any item.
        if (list == null || (adapter.getDataSize() == 0 && list.size() == 0)) {
            emptyLayout.setErrorType(EmptyLayout.NODATA);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes from items each entry the adapter already holds, found by getItemPosition; when
     * isNewInsert is false the held row is first replaced with the new copy. The index steps back
     * after a removal so the element shifted into that slot is still checked. Example: items [a,
     * b, c] with b at adapter position 3 replaces row 3 (if not a new insert) and leaves [a, c].
     */
    private void mergeItems(ListData<T> items, boolean isNewInsert) {
        for (int index = 0; index < items.size(); index++) {
            T itemNew = items.get(index);
            int itemPosition = adapter.getItemPosition(itemNew);
            if (itemPosition != -1) {
                if (!isNewInsert) {
                    adapter.replaceItem(itemPosition, itemNew);
                }
                items.remove(index);
                index--;
            }
        }
    }

    @Override
    public void onLoadError(String msg) {
        // 异常信息
        if (msg != null) {
            // A non-null message shows the network error. A null message hides the error layout and,
            // for a paged loader, sets the adapter state to 5 so that pulling up again is allowed.
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            emptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            if (pageLoader.loadType == BaseListLoader.LOAD_TYPE_PAGED) {
                adapter.setState(5);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    /**
     * Called from initView only when no adapter survives from an earlier view.
     */
    protected abstract BaseListAdapter<T> createAdapter();

    /**
     * Subclasses return false to show an empty list instead of the no-data layout.
     */
    protected boolean shouldShowEmpty() {
        return true;
    }


    /* Listview 事件监听 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing happens with no rows or while a refresh (1) or load-more (2) is running.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (loadState == 2 || loadState == 1) {
            return;
        }
        // Single-load loaders are ignored while scrolling.
        if (pageLoader.loadType == BaseListLoader.LOAD_TYPE_SINGLE)
            return;
    }
}
