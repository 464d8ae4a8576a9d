/*
 * Screen side of a share detail page, which receives the share, its digg users and its comments,
 * load errors, and the results of digg, favorite and comment actions. Result codes follow the
 * notes on each method.
 */
package com.quareto.sociax.t4.android.view;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

/**
 * 分享详情页：WeiboDetailPresenter 和 WeiboCommentAdapter 把结果交给它（在主线程）
 */
public interface WeiboDetailView {

    /**
     * Exposes the pull-to-refresh list so callers can work with it directly.
     */
    PullToRefreshListView getRefreshList();

    /** null = 没有这条分享 */
    void showWeibo(ModelWeibo weibo);

    void showDiggUsers(ListData<ModelUser> diggUsers);

    void showComments(ListData<SociaxItem> comments);

    /** 评论的一页已经加载 */
    void onCommentsLoaded(ListData<SociaxItem> comments);

    /** 从第一页重新加载评论 */
    void refreshComments();

    void showLoadError(String message);

    /** 1 = 赞 / 取消赞成功 */
    void onDiggResult(int result);

    /** 1 = 成功, 0 / -1 = 失败 */
    void onFavoriteResult(int result);

    /** 收藏状态取反 */
    void updateFavoriteState();

    /** 非 0 = 成功, comment 是新评论 */
    void onCommentResult(int result, ModelComment comment);
}
