/*
 * Callbacks for actions on rows of a share list, both for the user's requests, such as digg,
 * comment, more, follow and refresh, and for the results of server actions, reported as an int
 * status.
 */
package com.quareto.sociax.t4.android.interfaces;

import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;

/**
 * 分享列表行上的操作，和操作结果（status 1 = 成功）
 */
public interface WeiboListViewClickListener {

    void onDigWeibo(int position);

    void onCommentWeibo(ModelWeibo weibo, ModelComment comment);

    void onWeiboMoreClick(int position);

    void onRefresh();

    void onFollowWeibo(ModelWeibo weibo);

    void onCommentWeiboStatus(int status);

    void onDeleteWeiboStatus(int status);

    void onFollowWeiboStatus(int status);

    void onCollectWeiboStatus(int status);

    void onDigWeiboStatus(int status);

    void onDeleteWeiboComment(int status);
}
