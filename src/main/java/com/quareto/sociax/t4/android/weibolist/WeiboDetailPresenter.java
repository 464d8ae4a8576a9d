/*
 * Drives the share detail screen. Each public method starts one request on the presenter's own
 * WeiboApi and reports the outcome to the WeiboDetailView given at construction. loadWeibo shows
 * the share and its liking users, then asks the view to refresh comments. Like, favorite and
 * comment report 1 for success and 0 for failure to the matching view callback. The presenter
 * keeps no other state, so overlapping calls each report on their own.
 */
package com.quareto.sociax.t4.android.weibolist;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.view.WeiboDetailView;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

/**
 * 分享详情的数据：加载分享、赞、收藏、评论。结果在主线程交给 WeiboDetailView。
 */
public class WeiboDetailPresenter {

    private final WeiboDetailView view;
    private final Api.WeiboApi api = new Api.WeiboApi();

    public WeiboDetailPresenter(WeiboDetailView view) {
        this.view = view;
    }

    /** 分享、点赞的人，再从第一页加载评论 */
    public void loadWeibo(int weiboId) {
        api.getWeibo(weiboId, new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                ModelWeibo weibo = (ModelWeibo) data;
                view.showWeibo(weibo);
                view.showDiggUsers(weibo.getDiggUsers());
                view.refreshComments();
            }

            @Override
            public void onError(Object errorMsg) {
                // The pull-to-refresh indicator is stopped here because no comment refresh follows
                // a failed load.
                view.getRefreshList().onRefreshComplete();
                view.showLoadError(String.valueOf(errorMsg));
            }
        });
    }

    /** 赞，已赞时取消 */
    public void diggWeibo(ModelWeibo weibo) {
        // The requested state is the inverse of isDigg. Nothing here changes the share's own flag;
        // only 1 or 0 reaches the view.
        api.diggWeibo(weibo.getWeiboId(), !weibo.isDigg(), new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                view.onDiggResult(1);
            }

            @Override
            public void onError(Object errorMsg) {
                view.onDiggResult(0);
            }
        });
    }

    /** 收藏，已收藏时取消。图标先变，失败时 onFavoriteResult 再变回来 */
    public void favoriteWeibo(ModelWeibo weibo) {
        // The target state is taken before updateFavoriteState runs, so it reflects the flag as it
        // was before the icon changed.
        boolean favorite = !weibo.isFavorited();
        view.updateFavoriteState();
        api.favoriteWeibo(weibo.getWeiboId(), favorite, new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                view.onFavoriteResult(1);
            }

            @Override
            public void onError(Object errorMsg) {
                view.onFavoriteResult(0);
            }
        });
    }

    /** 评论分享；replyTo 不为 null 时是回复那条评论 */
    public void sendComment(ModelWeibo weibo, String content, ModelComment replyTo) {
        // A reply id of 0 means a top-level comment; replying to comment 57 sends 57.
        api.commentWeibo(weibo.getWeiboId(), content, replyTo == null ? 0 : replyTo.getComment_id(),
                new AppSettings.RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        view.onCommentResult(1, (ModelComment) data);
                    }

                    @Override
                    public void onError(Object errorMsg) {
                        view.onCommentResult(0, null);
                    }
                });
    }
}
