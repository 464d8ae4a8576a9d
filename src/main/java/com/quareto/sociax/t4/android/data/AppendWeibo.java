/*
 * Stores the Context it is constructed with and defines no other behavior.
 */
package com.quareto.sociax.t4.android.data;

import android.content.Context;

/**
 * 分享列表的追加数据（详情页只创建它）
 */
public class AppendWeibo {

    private final Context context;

    public AppendWeibo(Context context) {
        this.context = context;
    }
}
