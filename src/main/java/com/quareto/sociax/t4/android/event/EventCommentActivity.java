/*
 * Shows event comments in a pull-to-refresh list with cursor paging. Pulling down resets the
 * cursor to 0 and replaces the adapter's rows; pulling up loads from the last comment id seen and
 * appends. loadComments is the single request path for the first load and both gestures, and
 * isActive keeps its callbacks from touching views after onDestroy.
 */
package com.quareto.sociax.t4.android.event;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.phonechain.www.R;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.t4.adapter.EventReplyAdapter;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.model.ModelEventNotifyComment;
import com.quareto.sociax.thinksnsbase.network.AppSettings;
import com.quareto.sociax.thinksnsbase.utils.UnitSociax;

import java.util.List;

public class EventCommentActivity extends QuaretoAbscractActivity implements PullToRefreshBase.OnRefreshListener2 {

    private EventReplyAdapter adapter;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Id of the last comment loaded, with 0 meaning start from the top; it changes only when a
     * page returns rows.
     */
    private int cursor = 0;
    /**
     * Cleared in onDestroy so that late responses skip the view updates.
     */
    private boolean isActive = true;

    @Override
    public String getPageTitle() {
        return "活动评论";
    }

    @Override
    protected CustomTitle getCustomTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_comment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBar(EventCommentActivity.this, true, "活动评论");
        initViews();
        bindRefresh();
        initAdapter();
    }

    private void bindRefresh() {
        refreshListView.setOnRefreshListener(this);
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = refreshListView.getRefreshableView();
        initListView();
    }

    protected void initListView() {
        // Thin divider with a 0.2dp height converted to pixels; the transparent selector removes
        // the highlight on press.
        listView.setDivider(new ColorDrawable(0x72CCCCCC));
        listView.setDividerHeight(UnitSociax.dip2px(this, 0.2f));
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    private void initAdapter() {
        adapter = new EventReplyAdapter(EventCommentActivity.this, null);
        listView.setAdapter(adapter);
        refreshListView.setRefreshing();
        // PullToRefresh 2.1.1's setRefreshing only shows the indicator: the first load starts here
        loadComments(cursor, true);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    private void loadComments(int cursor, final boolean refresh) {
        Quareto.getInstance().getEventApi().getEventComments("", cursor + "", false, new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (isActive) {
                    List<ModelEventNotifyComment> comments = ((ModelExpandComment) data).getCommentList();
                    // An empty page keeps the old cursor and leaves the empty state untouched. The
                    // field is written through EventCommentActivity.this because the parameter
                    // named cursor shadows it. For example, a page ending with comment id 57 makes
                    // the next pull up send "57".
                    if (comments.size() > 0) {
                        // 下一页从最后一条评论的id开始加载
                        EventCommentActivity.this.cursor = comments.get(comments.size() - 1)
                                .getComment_id();
                        adapter.hideEmptyState();
                    }
                    // A refresh that returns no rows replaces the list with an empty one.
                    if (refresh) {
                        adapter.replaceComments(comments);
                    } else {
                        adapter.appendComments(comments);
                    }
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Object errorMsg) {
                if (isActive) {
                    refreshListView.onRefreshComplete();
                    // The empty state appears only when the error text differs from load_fail and
                    // the list holds nothing yet; the toast below runs whether or not the activity
                    // is still active.
                    if (!(((String) errorMsg).equals(getString(R.string.load_fail)))) {
                        if (adapter.getCount() == 0) {
                            adapter.showEmptyState();
                        }
                    }
                }
                ToastUtil.showToast((String) errorMsg);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting before the call makes every pull down start again from the first page.
        this.cursor = 0;
        loadComments(cursor, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadComments(cursor, false);
    }
}
