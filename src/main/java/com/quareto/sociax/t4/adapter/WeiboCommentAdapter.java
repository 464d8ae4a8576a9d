/*
 * Loads and shows comments for one post page by page. Each request sends the post id, a max
 * comment id and a page size of 10. reloadData starts over with max id 0, and loadMore continues
 * from the last loaded comment's id. A successful page updates the shared data list, page and
 * loadState, refreshes the view, and hands the page to the hosting WeiboDetailView if there is
 * one. Errors only end that view's pull-to-refresh.
 */
package com.quareto.sociax.t4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.phonechain.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.view.WeiboDetailView;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.thinksnsbase.utils.TimeHelper;

/**
 * 分享详情的评论列表：自己按页（10 条, max id）加载，每页交给 WeiboDetailView.onCommentsLoaded。
 * 加载状态 18 = 还有更多, 14 = 没有更多了。
 */
public class WeiboCommentAdapter extends BaseAdapter {

    private static final int PAGE_SIZE = 10;

    private final Context context;
    /**
     * The caller's list is used directly, so every change here also changes the caller's data.
     */
    private final ListData<SociaxItem> data;
    private final int weiboId;
    private final WeiboDetailView detailView;
    private String type;
    /**
     * Starts at 18 ("more") so a first load is allowed before any page arrives.
     */
    private int loadState = 18;
    /**
     * Reset to 0 by a successful reload and raised by one for each successful loadMore.
     */
    private int page = 0;

    public WeiboCommentAdapter(Context context, ListData<SociaxItem> data, int weiboId) {
        this.context = context;
        this.data = data;
        this.weiboId = weiboId;
        // The callbacks to the detail page run only when the context is a WeiboDetailView; any
        // other context still gets the list updates.
        this.detailView = context instanceof WeiboDetailView ? (WeiboDetailView) context : null;
    }

    /** 列表类型, "weibo" */
    public void setType(String type) {
        this.type = type;
    }

    /** 从第一页重新加载 */
    public void reloadData() {
        load(0, false);
    }

    /** 加载下一页 */
    public void loadMore() {
        // Continues from the last comment's id; for example, if the last comment is id 305 the
        // request asks with max id 305. With an empty list this sends 0, the same as a reload, but
        // is still counted as loading more.
        int maxId = data.isEmpty() ? 0 : ((ModelComment) data.get(data.size() - 1)).getComment_id();
        load(maxId, true);
    }

    private void load(int maxId, final boolean more) {
        new Api.WeiboApi().getComments(weiboId, maxId, PAGE_SIZE, new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                @SuppressWarnings("unchecked")
                ListData<SociaxItem> list = (ListData<SociaxItem>) result;
                // The list is cleared only once the first page succeeds, so a failed reload leaves
                // the old comments on screen.
                if (more) {
                    page++;
                } else {
                    page = 0;
                    data.clear();
                }
                data.addAll(list);
                // Fewer than 10 results means the end was reached; for example, 7 results set 14.
                // Exactly 10 set 18 even if nothing is left, and the next empty page then sets 14.
                loadState = list.size() < PAGE_SIZE ? 14 : 18;
                notifyDataSetChanged();
                if (detailView != null) {
                    // The detail view is handed only this page, not the whole list, and its
                    // refresh spinner is then stopped.
                    detailView.onCommentsLoaded(list);
                    detailView.getRefreshList().onRefreshComplete();
                }
            }

            @Override
            public void onError(Object errorMsg) {
                if (detailView != null) {
                    // Failures leave data, page and loadState unchanged and only stop the spinner.
                    detailView.getRefreshList().onRefreshComplete();
                }
            }
        });
    }

    /** 最后加载的是第几页, 0 = 第一页 */
    public int getPage() {
        return page;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Does not refresh; call refreshFooter afterwards to redraw the footer state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public void refreshFooter() {
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh or add data afterwards.
     */
    public void clearData() {
        data.clear();
    }

    public void addData(ListData<SociaxItem> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(int position, ModelComment comment) {
        data.add(position, comment);
        notifyDataSetChanged();
    }

    public void removeItem(ModelComment comment) {
        data.remove(comment);
        notifyDataSetChanged();
    }

    public void removeItemAt(int position) {
        // Out-of-range positions are ignored with no refresh and no exception.
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    public int getDataSize() {
        return data.size();
    }

    public SociaxItem getItemAt(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes after an insert or removal above the row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event_comment, parent, false);
        }
        // Every item must be a ModelComment; getView casts without checking.
        ModelComment comment = (ModelComment) getItemAt(position);
        ((TextView) convertView.findViewById(R.id.tv_comment_user_name))
                .setText(TextUtils.isEmpty(comment.getRemark()) ? comment.getUname() : comment.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(TimeHelper.friendlyTime(comment.getCtime()));
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(TextUtils.isEmpty(comment.getToName())
                ? comment.getContent() : "回复@" + comment.getToName() + "：" + comment.getContent());
        Glide.with(context).load(comment.getUserface()).placeholder(R.drawable.default_user)
                .into((ImageView) convertView.findViewById(R.id.item_comment_user_face));
        return convertView;
    }
}
