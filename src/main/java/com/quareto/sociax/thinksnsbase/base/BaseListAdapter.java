/*
 * Base adapter that keeps a list's items and appends a status footer row after them. Subclasses
 * draw items through getRealView, while getView gives footer positions a fresh FooterView whose
 * text follows the state set through setState or onLoadMore. The mutators change the shared
 * ListData and call notifyDataSetChanged. Callers that change items obtained from getData must
 * call refreshList themselves.
 */
package com.quareto.sociax.thinksnsbase.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

/**
 * List adapter of BaseListFragment. States: 0 empty, 1 more to load, 2 no more, 4 idle, 5 load
 * error. In states 1, 2 and 5 a footer row follows the items, so getCount() counts it too.
 */
public abstract class BaseListAdapter<T extends SociaxItem> extends BaseAdapter {

    protected Context context;
    private final ListData<T> data = new ListData<>();
    /**
     * Starts idle, so a new adapter shows no footer.
     */
    private int state = 4;
    private ListView listView;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Items carry no id here; adapters whose items do return the last one. */
    public int getMaxId() {
        return 0;
    }

    /** 上拉加载: the footer shows loading */
    public void onLoadMore() {
        // State 1 adds the footer row, with its loading text, on the next redraw.
        setState(1);
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        int s = getState();
        return s == 1 || s == 2 || s == 5;
    }

    @Override
    public int getCount() {
        // Example: 20 items in state 2 give 21 rows, the last being the footer; in states 0 and 4
        // the count is just 20.
        return data.size() + (hasFooter() ? 1 : 0);
    }

    public int getDataSize() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    public T getItemData(int position) {
        // Out-of-range positions, including the footer row, give null rather than throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 行 id 的一项（id 即位置） */
    public T getItemById(int id) {
        return getItemData(id);
    }

    /** 数据本身（改了其中一项后 notifyDataSetChanged） */
    public ListData<T> getData() {
        return data;
    }

    /** 数据变了，重画 */
    public void refreshList() {
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addData(ListData<T> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public int getItemPosition(T item) {
        return data.indexOf(item);
    }

    public void replaceItem(int position, T item) {
        data.set(position, item);
        notifyDataSetChanged();
    }

    public ListView getListView() {
        return listView;
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof ListView) {
            // The ListView becomes known only once a row has been drawn, so getListView returns
            // null before that.
            listView = (ListView) parent;
        }
        if (position < data.size()) {
            // A recycled footer is not passed to subclasses, so getRealView receives either null
            // or a view that is not a FooterView.
            return getRealView(position, convertView instanceof FooterView ? null : convertView, parent);
        }
        // The footer is rebuilt on every call, so its text always matches the state at draw time.
        FooterView footer = new FooterView(context);
        int s = getState();
        // State 1 reads loading, 2 reads no more, and any other footer state, which is 5, reads
        // load failed.
        footer.setText(s == 1 ? "加载中..." : s == 2 ? "没有更多了" : "加载失败");
        return footer;
    }

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    private static class FooterView extends TextView {
        FooterView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(0, 30, 0, 30);
        }
    }
}
