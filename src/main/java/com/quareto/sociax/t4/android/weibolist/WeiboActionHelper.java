/*
 * Runs list-row actions against the server and reports each result to WeiboListViewClickListener
 * as a status, 1 on success and 0 on failure, showing a toast with the error message on failure.
 * followWeibo is its only action.
 */
package com.quareto.sociax.t4.android.weibolist;

import android.content.Context;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.base.ListLoadCallback;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

/**
 * 分享列表行上的操作：发请求，结果 (status 1 = 成功, 0 = 失败) 交给 WeiboListViewClickListener
 */
public class WeiboActionHelper {

    private final Context context;
    private final WeiboListViewClickListener listener;

    /** loadCallback: 列表的加载回调（这里的操作不重新加载列表） */
    public WeiboActionHelper(Context context, ListLoadCallback<ModelWeibo> loadCallback,
                             WeiboListViewClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** 关注分享的作者 → onFollowWeiboStatus */
    public void followWeibo(ModelWeibo weibo) {
        // Always sends true, so this only follows the author and never unfollows.
        new Api.WeiboApi().followUser(weibo.getUid(), true, new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                listener.onFollowWeiboStatus(1);
            }

            @Override
            public void onError(Object errorMsg) {
                // The toast appears before the listener hears the failure, and the listener must
                // not be null.
                ToastUtil.showToast(context, String.valueOf(errorMsg));
                listener.onFollowWeiboStatus(0);
            }
        });
    }
}
