/*
 * Waiting dialog built from a layout that shows the given message. A touch outside the dialog does
 * not close it.
 */
package com.quareto.sociax.t4.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.phonechain.www.R;

/**
 * 小的等待框：转圈 + 一行提示
 */
public class SmallDialog extends Dialog {

    public SmallDialog(Context context, String message) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_small);
        ((TextView) findViewById(R.id.tv_small_dialog_message)).setText(message);
        setCanceledOnTouchOutside(false);
    }
}
