/*
 * Follows or unfollows one user by uid and reports the outcome to an optional ListenerSociax. On
 * error it also shows the server's message as a toast, whether or not a listener is set.
 */
package com.quareto.sociax.t4.android.function;

import android.content.Context;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Listener.ListenerSociax;
import com.quareto.sociax.t4.android.video.ToastUtil;
import com.quareto.sociax.thinksnsbase.network.AppSettings;

/**
 * 关注 / 取消关注一个用户，结果交给 ListenerSociax
 */
public class FollowFunction {

    private final Context context;
    /**
     * Optional; both callbacks check for null, so changeFollow works without it.
     */
    private ListenerSociax listener;

    public FollowFunction(Context context) {
        this.context = context;
    }

    public void setListenerSociax(ListenerSociax listener) {
        this.listener = listener;
    }

    /**
     * @param isFollowing 现在是否已关注: false 则关注, true 则取消关注
     */
    public void changeFollow(int uid, boolean isFollowing) {
        // Sends the negation of isFollowing: false sends true to follow, and true sends false to
        // unfollow.
        new Api.WeiboApi().followUser(uid, !isFollowing, new AppSettings.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (listener != null) {
                    listener.onTaskSuccess();
                }
            }

            @Override
            public void onError(Object errorMsg) {
                // errorMsg may be any object; String.valueOf turns null into the text "null".
                ToastUtil.showToast(context, String.valueOf(errorMsg));
                if (listener != null) {
                    listener.onTaskError();
                }
            }
        });
    }
}
