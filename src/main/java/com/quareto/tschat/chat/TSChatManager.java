/*
 * Starts ActivityChat from the application context with the uid and name extras.
 */
package com.quareto.tschat.chat;

import android.content.Context;
import android.content.Intent;

import com.quareto.sociax.thinksnsbase.base.BaseApplication;

/**
 * 私信
 */
public class TSChatManager {

    /** 打开和这个用户的单聊页面 */
    public static void createSingleChat(int uid, String userName, String face, String remark) {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, ActivityChat.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", userName);
        // NEW_TASK is required because the activity is started from an application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
