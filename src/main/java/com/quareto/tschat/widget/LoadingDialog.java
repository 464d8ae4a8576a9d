/*
 * Waiting dialog that passes its context and message straight to SmallDialog.
 */
package com.quareto.tschat.widget;

import android.content.Context;

import com.quareto.sociax.t4.component.SmallDialog;

/**
 * 加载中的等待框
 */
public class LoadingDialog extends SmallDialog {

    public LoadingDialog(Context context, String message) {
        super(context, message);
    }
}
